package com.vallalor.android.inds.client.biz.ui.infocollection;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.infocollect.ImageCache;
import com.vallalor.android.inds.client.common.activity.BaseSimpleActivity;
import com.vallalor.android.inds.client.common.layout.ImageAdapter;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.util.JPEGFilter;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Browses the photos of the collection folder: thumbnails in a gallery, the chosen one large above.
 */
public class Activity_PicCollection extends BaseSimpleActivity {
	List<File> files;
	Gallery gallery;
	ImageView img_pic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collectionpic);
		this.setTitle(G.INFOCOLLECTION_PATH_PICTURE);
		File[] list = new File(G.INFOCOLLECTION_PATH_PICTURE).listFiles(new JPEGFilter());
		files = Arrays.asList(list == null ? new File[0] : list);

		img_pic = (ImageView) findViewById(R.id.img_pic);
		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(new PicAdapter());
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				File file = files.get(position);
				img_pic.setImageBitmap(ImageCache.getInstance()
						.getImageInfoBig(position, file.getAbsolutePath(), file.getName()).getBitmap());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				img_pic.setImageBitmap(null);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageCache.getInstance().cleanCache();
	}

	class PicAdapter extends ImageAdapter<File> {

		public PicAdapter() {
			super(Activity_PicCollection.this, files);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = (ImageView) convertView;
			if (view == null) {
				view = new ImageView(Activity_PicCollection.this);
				view.setLayoutParams(new Gallery.LayoutParams(
						getResources().getDimensionPixelSize(R.dimen.piccollection_thumb_width),
						getResources().getDimensionPixelSize(R.dimen.piccollection_thumb_height)));
				view.setScaleType(ImageView.ScaleType.FIT_CENTER);
				view.setBackgroundResource(mGalleryItemBackground);
			}
			File file = files.get(position);
			view.setImageBitmap(ImageCache.getInstance()
					.getImageInfo(position, file.getAbsolutePath(), file.getName()).getBitmap());
			return view;
		}
	}
}
