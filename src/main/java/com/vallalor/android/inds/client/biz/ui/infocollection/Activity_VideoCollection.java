/*
 * Lists the videos in the collection camera folder with a thumbnail, name, duration and size, and
 * opens the tapped one in Activity_VedioView. dataInit fills files and builds videoInfoList in the
 * same order, so one list position indexes both: the adapter reads videoInfoList and the click
 * listener reads files. For each file it looks up a media store row by file name. The thumbnail
 * comes from the cached thumbnail file, else from the media store, else from ThumbnailUtils by
 * reflection. A newly made thumbnail is saved back to the cache.
 */
package com.vallalor.android.inds.client.biz.ui.infocollection;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.application.background.uploadRecord.RecordOperation;
import com.vallalor.android.inds.client.common.activity.BaseSimpleActivity;
import com.vallalor.android.inds.client.common.activity.camera.Activity_VedioView;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.util.AndroidUtils;
import com.vallalor.android.inds.client.util.FileUtil;
import com.vallalor.android.inds.client.util.Reflector;
import com.vallalor.android.inds.client.util.VideoFilter;

import java.io.File;
import java.util.ArrayList;

public class Activity_VideoCollection extends BaseSimpleActivity {
	private final String videoFolder = G.INFOCOLLECTION_PATH_CAMERA;
	ListView listviewCollect;
	ImgAdapter imgAdapter;
	/**
	 * Null until dataInit runs. getCount reports 0 while it is null.
	 */
	File[] files;
	/**
	 * Parallel to files: entry i describes files[i].
	 */
	private ArrayList<videoStruct> videoInfoList = new ArrayList<videoStruct>();
	/**
	 * Keeps its defaults, with only name set, when the media store has no row for the file.
	 */
	class videoStruct{
		Bitmap bitmap = null;
		String name = "";
		String length = "未知信息";
		String size = "未知信息";
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collectionvideo);
		RecordOperation.addRecord(this, "data_collect_image");
		this.setTitle(videoFolder);
		try {
			imgAdapter = new ImgAdapter(this);
			listviewCollect = (ListView) this.findViewById(R.id.lv_collect);
			listviewCollect.setAdapter(imgAdapter);
			listviewCollect.setOnItemClickListener(itemClickListener);

			// Runs after the adapter is attached; the list reads files and videoInfoList only when
			// it lays out rows.
			dataInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dataInit() {
		// Creates the folder first so that listFiles has a directory to read.
		FileUtil.mkDirs(videoFolder);

		files = new File(videoFolder).listFiles(new VideoFilter());
		BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inSampleSize = 2;
	    ContentResolver cr = this.getContentResolver();
	    videoStruct temp;
	  
		for (File filetemp : files) {
			// 调用系统工具获取视频文件缩略图
			temp = new videoStruct();
			temp.name = filetemp.getName();
			int thumbnailId;

			// Matches by file name only, not full path, and the first row returned is used.
			String sqlstr = MediaStore.Video.Media.DISPLAY_NAME+" = ?";
			// managedQuery leaves closing the cursor to the activity, which is why it is not
			// closed in this loop.
			Cursor cursor = this.managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[] {MediaStore.Video.VideoColumns._ID,MediaStore.Video.VideoColumns.SIZE,
					MediaStore.Video.VideoColumns.DURATION },sqlstr, new String[] { filetemp.getName() }, null);
			if(cursor != null && cursor.getCount() > 0){
				
				cursor.moveToFirst();
				thumbnailId = (cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID)));
				int size =  cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE));
				int duration =  cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));

				// Duration is in milliseconds and is shown as whole seconds, so 65432 becomes
				// "65s". Size in bytes is divided by 1000.0, so 2500 becomes "2.5K". A zero keeps
				// the default text.
				if(duration != 0) temp.length = String.valueOf(duration / 1000)+"s";
				if(size != 0) temp.size = String.valueOf(size/1000.0)+"K";
				// Tries the cached thumbnail first, saved under the video's full file name.
				temp.bitmap =  FileUtil.GetBitmapFile(G.INFOCOLLECTION_PATH_VIDEOTHUMB+temp.name);
				
				if(temp.bitmap == null){
					Log.e("VideoCollection", "nulA");
					// Gets the thumbnail for the media store row by its _ID, and only on FROYO or
					// later.
					if (AndroidUtils.GetAndroidSDKVersionCode(this) >= Build.VERSION_CODES.FROYO) {
						temp.bitmap =  MediaStore.Video.Thumbnails.getThumbnail(cr, 
				                   thumbnailId,  
				                   MediaStore.Video.Thumbnails.MICRO_KIND, options);

						if(temp.bitmap == null){
							 Log.e("VideoCollection", "nulB");
							try {
							
								ArrayList<Object> argslist = new ArrayList<Object>();
								argslist.add(filetemp.getPath());
								argslist.add(MediaStore.Video.Thumbnails.MICRO_KIND);

								// Falls back to ThumbnailUtils.createVideoThumbnail(path,
								// MICRO_KIND) by reflection, built from the file path.
								temp.bitmap = (Bitmap) Reflector.GetInstance().invokeStaticMethodFoeVideo(
										"android.media.ThumbnailUtils",
										"createVideoThumbnail",
										argslist.toArray());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						 // Caches the result so that the next dataInit finds it in the first
						 // lookup.
						 FileUtil.SaveBitmapToFile(temp.bitmap, G.INFOCOLLECTION_PATH_VIDEOTHUMB+temp.name);
						
					}
				}
			}
			videoInfoList.add(temp);

		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (AndroidUtils.IsSDCardAvailable() == false) {
				getDefaultApplication().showToast("检测不到SD存储卡，请检查后重试");
				return;
			}
			Intent intent = new Intent(Activity_VideoCollection.this, Activity_VedioView.class);
			// position indexes files directly, which works because files and videoInfoList share
			// the same order.
			intent.putExtra(Activity_VedioView.INTENT_FILEPATH, files[position].getAbsolutePath());
			startActivity(intent);
		}
	};

	public class ImgAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mcontext;

		public ImgAdapter(Context context) {
			mcontext = context;
			mInflater = LayoutInflater.from(mcontext);
		}
		@Override
		public int getCount() {
			if (files == null) {
				return 0;
			}
			return files.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.e("VideoCollection", "" + position);
			// A fresh row is inflated for every position, so the GONE set below never carries over
			// to another row.
			convertView = mInflater.inflate(R.layout.adapter_collection, null);
			if (convertView == null) {
				return null;
			} else {
				ImageView videoCollection = (ImageView) convertView.findViewById(R.id.img_collect);
				TextView txvCollectName = (TextView)convertView.findViewById(R.id.txv_collect_name);
				TextView videoCollectionLength = (TextView)convertView.findViewById(R.id.txv_collect_length);
				TextView tvCollectSize = (TextView)convertView.findViewById(R.id.txv_collect_size);

				if (videoInfoList.get(position).bitmap != null) {
					videoCollection.setImageBitmap(videoInfoList.get(position).bitmap);
				} else {
					// Hides the image view when no thumbnail could be found.
					videoCollection.setVisibility(View.GONE);
				}
				txvCollectName.setText(videoInfoList.get(position).name);
				videoCollectionLength.setText(videoInfoList.get(position).length);
				tvCollectSize.setText(videoInfoList.get(position).size);
				Log.e("VideoCollection", "ok" + position);
			}
			return convertView;
		}
	}

}
