/*
 * Main screen of the data-collection module, offering four grid items: take a photo, record a
 * video, browse saved photos and browse saved videos. Every item first checks that the SD card is
 * available. The two capture items record a usage event and then start capture. Browsing opens its
 * list screen only when the matching folder holds at least one file of the right type. Capture
 * results return to onActivityResult, which moves a new photo into the picture folder. For a new
 * video, it reads the media store row, drops very short tiny clips, saves a thumbnail, and copies
 * the file into the camera folder before deleting the source. Exceptions caught by the outer try
 * blocks are kept in error and logged, with their cause chain, after the switch.
 */
package com.vallalor.android.inds.client.biz.ui.infocollection;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.application.background.uploadRecord.RecordOperation;
import com.vallalor.android.inds.client.common.activity.authotiedgrid.BaseGirdSimpleActivity;
import com.vallalor.android.inds.client.common.activity.authotiedgrid.layout.AuthorityItem;
import com.vallalor.android.inds.client.common.activity.authotiedgrid.layout.OnMainItemClickListener;
import com.vallalor.android.inds.client.common.activity.photodisplay.Activity_TakePhoto;
import com.vallalor.android.inds.client.common.camera.CameraHelper;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.util.AndroidUtils;
import com.vallalor.android.inds.client.util.FileUtil;
import com.vallalor.android.inds.client.util.JPEGFilter;
import com.vallalor.android.inds.client.util.VideoFilter;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * 数据采集模块主页面Activity
 */
public class Activity_InfoCollect extends BaseGirdSimpleActivity {
	
	/**
	 * Adds the four items in this order, pairing each label and icon with one of the listeners
	 * declared below.
	 */
	@Override
	protected void initIcons() {
		
		this.addAuthorityItem(new AuthorityItem(this, "照相", R.drawable.icon_collect_photo, false, 1,photoListener));
		this.addAuthorityItem(new AuthorityItem(this, "录像", R.drawable.icon_collect_video, false, 1,videoListener));
		this.addAuthorityItem(new AuthorityItem(this, "已拍照片", R.drawable.icon_collect_picfolder, false, 1,showpic));
		this.addAuthorityItem(new AuthorityItem(this, "已拍录像", R.drawable.icon_collect_videofolder, false, 1,showvideo));

	}

	/** 调用摄像头（录像） */
	private OnMainItemClickListener videoListener=new OnMainItemClickListener() {
		@Override
		public void onItemClick() throws Exception {
			if(AndroidUtils.IsSDCardAvailable()){
				// The usage event is recorded only after the card check passes, so nothing is
				// logged when the toast is shown instead.
				RecordOperation.addRecord(Activity_InfoCollect.this, "data_collect_vedio");
				// A finished recording is handled by the REQUEST_CODE_TAKE_VIDEO branch of
				// onActivityResult.
				CameraHelper.videoMethod(Activity_InfoCollect.this);
			}else{
				getDefaultApplication().showToast("检测不到SD存储卡，请检查后重试");
			}
		
		}
	};
	/** 调用拍照功能（拍照） */
	private OnMainItemClickListener photoListener=new OnMainItemClickListener() {
		@Override
		public void onItemClick() throws Exception {
			if(AndroidUtils.IsSDCardAvailable()){
				RecordOperation.addRecord(Activity_InfoCollect.this, "data_collect_photo");
				Intent intent = new Intent(Activity_InfoCollect.this, Activity_TakePhoto.class);
				// The photo result returns under Activity_TakePhoto.REQUESTCODE and is handled by
				// that case in onActivityResult.
				startActivityForResult(intent, Activity_TakePhoto.REQUESTCODE);
			}else{
				getDefaultApplication().showToast("检测不到SD存储卡，请检查后重试");
			}
		}
	};
	/***
	 * 显示照片
	 */
	private OnMainItemClickListener showpic=new OnMainItemClickListener() {
		@Override
		public void onItemClick() throws Exception {
			if(AndroidUtils.IsSDCardAvailable()){
				// listFiles returns null when the folder is missing or unreadable, so the check
				// below treats null the same as an empty folder.
				File[] files = new File(G.INFOCOLLECTION_PATH_PICTURE).listFiles(new JPEGFilter());
				if(files != null && files.length != 0){//照片文件夹中有照片
					Intent intent = new Intent(Activity_InfoCollect.this, Activity_PicCollection.class);
					// CLEAR_TOP brings an existing instance of the list screen forward and clears
					// the activities above it, instead of stacking a second copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
					startActivity(intent);
				}else {
					getDefaultApplication().showToast("无图片文件");
				}
			}else{
				getDefaultApplication().showToast("检测不到SD存储卡，请检查后重试");
			}
		}
	};
	/***
	 * 显示录像
	 */
	private OnMainItemClickListener showvideo=new OnMainItemClickListener() {
		@Override
		public void onItemClick() throws Exception {
			if(AndroidUtils.IsSDCardAvailable()){
				File[] files = new File(G.INFOCOLLECTION_PATH_CAMERA).listFiles(new VideoFilter());
				if(files != null && files.length != 0){//录像文件夹中有录像
					Intent intent = new Intent(Activity_InfoCollect.this, Activity_VideoCollection.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
					startActivity(intent);
				}else {
					getDefaultApplication().showToast("无视频文件");
				}
			}else{
				getDefaultApplication().showToast("检测不到SD存储卡，请检查后重试");
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RecordOperation.addRecord(this, "data_collect");
		setTitle("数据采集");
	}
	
	
	/** 相机、录像功能回调方法 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Exceptions from the outer try blocks are parked here and reported once after the switch.
		// Early returns skip that report.
		Exception error = null;
		String filePath = "";
		switch (requestCode) {
		case CameraHelper.REQUEST_CAPTURE_IMAGE:
			if (resultCode == Activity_TakePhoto.RESULTCODE_SUCCESS_PHOTO) {
				try {
					String name = data.getStringExtra(Activity_TakePhoto.INTENT_RETURN_PHOTOPATH);
					// Shows only the part after the last '/', so "/sdcard/x/a.jpg" is shown as
					// "a.jpg".
					Toast.makeText(this, name.substring(name.lastIndexOf("/") + 1) + "保存成功", Toast.LENGTH_LONG).show();
					Log.e("video", name);
				} catch (Exception e) {
					error = e;
				}
			}
			break;
		case CameraHelper.REQUEST_CODE_TAKE_VIDEO:// 录像
			if(resultCode == RESULT_OK){
				try {
					if(!AndroidUtils.IsSDCardAvailable()){//检查SD卡
						getDefaultApplication().showToast("检测不到SD存储卡，请检查后重试");
						// Returning here also skips the error report at the end of the method.
						return;
					}
					// Turns the content URI returned by the camera into a file path, then looks
					// that exact path up in the video media store.
					String videoPath = this.getRealPathFromURI(data.getData());
					Log.e("video path",videoPath);
					AndroidUtils.write(videoPath);
					String sqlstr = MediaStore.Video.Media.DATA+" = ?";
					Cursor cursor = this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							new String[] {MediaStore.Video.VideoColumns._ID,MediaStore.Video.VideoColumns.SIZE,
							MediaStore.Video.VideoColumns.DURATION },sqlstr, new String[] { videoPath }, null);
					if(cursor == null || cursor.getCount() == 0){//媒体库中没有该视频
						getDefaultApplication().showToast("检测不到视频文件，拍摄失败");
						if (cursor != null) {
							cursor.close();
						}
						return;
					}
					cursor.moveToFirst();
					int thumbnailId;
					int duration =  cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
					int size =  cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE));
					thumbnailId = (cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID)));
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						AndroidUtils.write(cursor.getColumnName(i)+":"+cursor.getString(i));
						
					}
					cursor.close();
					AndroidUtils.write(duration+"");
					// A clip is rejected only when both checks fail. For example, 800 ms and 1500
					// bytes is rejected, while 800 ms and 5000 bytes is kept.
					if(duration < 1000) {//无效
						if(size < 2048){//时长不足1s且小于2KB 为无效
							getDefaultApplication().showToast("拍摄长度过短，无效视频");
							return;
						}
					}
					File vedio = new File(getRealPathFromURI(data.getData()));
					String vediofilename = vedio.getName();
					try {

						BitmapFactory.Options options = new BitmapFactory.Options();
					    // Asks the decoder to return the thumbnail at half width and half height.
					    options.inSampleSize = 2;
					    ContentResolver cr = this.getContentResolver();
					    Bitmap thumbnail =  MediaStore.Video.Thumbnails.getThumbnail(cr, 
				                   thumbnailId,  
				                   MediaStore.Video.Thumbnails.MICRO_KIND, options);
					    // The thumbnail is stored under the video's own file name, and
					    // Activity_VideoCollection later loads it back by that name.
					    FileUtil.SaveBitmapToFile(thumbnail, G.INFOCOLLECTION_PATH_VIDEOTHUMB+vediofilename);
					    
						// The source is deleted only after copyFile returns without throwing, so a
						// failed copy leaves the original in place.
						FileUtil.copyFile(vedio, 
								FileUtil.createFileAndForders(
										G.INFOCOLLECTION_PATH_CAMERA+vediofilename));
							vedio.delete();
							Toast.makeText(Activity_InfoCollect.this, vediofilename+"保存成功", Toast.LENGTH_LONG).show();

					} catch (Exception e) {
						// Save failures are handled here and do not reach error. The toast is
						// shown and the stack trace of e, plus each cause in turn, is written out.
						try {

							getDefaultApplication().showToast("保存视频文件失败");
							Writer writer = new StringWriter();
							PrintWriter printWriter = new PrintWriter(writer);
							e.printStackTrace(printWriter);
							Throwable cause = e.getCause();
							while(cause!=null){
								cause.printStackTrace(printWriter);
								cause = cause.getCause();
							}
							String stackTrace = writer.toString();
							printWriter.close();				
							AndroidUtils.write(stackTrace);
						
							writer.close();
						} catch (Exception e2) {
							e2.printStackTrace();
							AndroidUtils.write(e2.getMessage());
						}
						
					}
				} catch (Exception e) {
					error = e;
				}				
			}
			break;
		case Activity_TakePhoto.REQUESTCODE:// 拍照
			if (requestCode == Activity_TakePhoto.REQUESTCODE) {
				if (resultCode == Activity_TakePhoto.RESULTCODE_SUCCESS_PHOTO) {// 拍照成功
					try {
						filePath = data.getStringExtra(Activity_TakePhoto.INTENT_RETURN_PHOTOPATH);// 获取照片路径
						 File file = new File(filePath);
						try {
							// The photo is moved by renaming it into the picture folder, keeping
							// its name. A missing file throws into the inner catch, which shows
							// the processing-failed toast rather than setting error.
							if (file.isFile() && file.exists() ) {
								String filename = file.getName();
								 File pictureFile= FileUtil.createFileAndForders(G.INFOCOLLECTION_PATH_PICTURE+filename);
								file.renameTo(pictureFile);
								getDefaultApplication().showToast("采集照片成功");
							} else {
								throw new Exception("未找到照片");
							}
						} catch (Exception e) {
							e.printStackTrace();
							getDefaultApplication().showToast("处理采集照片失败");
						}
					} catch (Exception e) {
						error = e;
					}
				} else if (resultCode == Activity_TakePhoto.RESULTCODE_CREATEFILE_FAILED) {// 拍照失败
					try {
						getDefaultApplication().showToast("处理采集照片失败,请检查sd卡容量和状态");
					} catch (Exception e) {
						error = e;
					}
				}
			}
			break;
			default :
			break;
		}

		// Writes the trace of error, then of every cause in its chain, to AndroidUtils.write. Any
		// failure while doing so is itself logged.
		if (error != null) {
			try{
				getDefaultApplication().showToast("保存文件失败");
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				error.printStackTrace(printWriter);
				Throwable cause = error.getCause();
				while(cause!=null){
					cause.printStackTrace(printWriter);
					cause = cause.getCause();
				}
				String stackTrace = writer.toString();
				printWriter.close();				
				AndroidUtils.write(stackTrace);

				writer.close();
			}catch(Exception ex){
				ex.printStackTrace();
				AndroidUtils.write(ex.getMessage());
			}
		}

	}
	/** 获取uri所在路径 */
	public String getRealPathFromURI(Uri contentUri) {
		// Reads the DATA column from the first row the URI resolves to. It needs the query to
		// return a cursor with at least one row.
		String[] proj = { MediaStore.Images.Media.DATA };
		// An unmanaged cursor, as it is closed here: the activity does not requery it on a restart.
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String returnString = cursor.getString(column_index);
		cursor.close();
		return returnString;
	}
	
}
