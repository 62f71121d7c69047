/*
 * Shows the image at a caller-given path and lets the user compress it, repeatedly if wished, into
 * a temporary JPEG. It then returns either the original path or the temporary path, together with
 * an optional new name. cdegree is shared between the UI thread and CompressTask: each press
 * multiplies it by 0.8 and compresses the original again, giving 0.8, then 0.64, then 0.512. Reset
 * or a failed compression puts it back to 1, and back() uses that value to choose which path to
 * return.
 */
package com.vallalor.android.inds.client.common.activity.photodisplay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.common.activity.BaseSimpleActivity;
import com.vallalor.android.inds.client.common.layout.EditTextLengthed;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.util.DataUtil;
import com.vallalor.android.inds.client.util.ImageUtil;

import java.io.File;

/**
 * Activity_PhotoHandler 的 Function: 该类主要实现图片的处理功能。
 */
public class Activity_PhotoHandler extends BaseSimpleActivity {

	/** 由调用该Activity的界面指定添加，图片的原来的路径。 */
	public static final String INTENT_REQUEST_PHOTOPATH = "Intent_Send_PhotoPath";

	/** Result Return Params: Return the Original's New Photo Path(压缩后的新文件路径) */
	public static final String INTENT_RETURN_PHOTOPATH = "Intent_Return_PhotoPath";

	/** Result Return Params: Return the Photo's New File Name */
	public static final String INTENT_RETURN_NEWFILENAME = "Intent_Return_NewFileName";

	/** 该Activity功能主要：传入图片文件路径，返回新图片文件路径。 */
	public static final int REQUESTCODE = 20;
	/**
	 * Sent along with the result intent from back(), whichever path is chosen.
	 */
	public static final int RESULTCODE_SUCCESS_PHOTODISPLAY = 21;
	/** 指定的原路消息，并找不到对应文件 */
	public static final int RESULTCODE_CANTFIND_PHOTODISPLAY = 0x0016;

	/** 没有调用指定原图路径 */
	public static final int RESULTCODE_NOREQUESTPATH_PHOTODISPLAY = 0x0017;

	// Component
	ImageView img_photo;

	TextView txv_photoinfo;

	Button btn_compress;

	Button btn_back;

	Button btn_reset;

	EditTextLengthed etl_newName;

	// Photo
	/** 原始图片路径 */
	private String originalFilePath;

	/** 压缩完成后,创建的临时文件接收路径,只供压缩的中间过渡使用 */
	private String tempFilePath;

	// degree range[0,1]
	private final double ADD_DEGREE = 0.8;
	// 压缩 degree
	double cdegree = 1f;

	public Activity_PhotoHandler() {
		super();
	}

	/**
	 * called by android when the activity is created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_handler);
		setTitle("照片处理");
		img_photo = (ImageView) findViewById(R.id.img_photo);
		btn_compress = (Button) findViewById(R.id.btn_compress);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_reset = (Button) findViewById(R.id.btn_reset);
		txv_photoinfo = (TextView) findViewById(R.id.txv_photoinfo);
		etl_newName = ((EditTextLengthed) findViewById(R.id.etl_newname));
		// get obj
		originalFilePath = getIntent().getStringExtra(INTENT_REQUEST_PHOTOPATH);
		// A unique name is made once per activity instance, so every compression writes to this
		// same file.
		tempFilePath = G.INSTANCE_PATH_PICTURE + DataUtil.getUUID() + ".jpg";
		// params check
		if (TextUtils.isEmpty(originalFilePath)) {
			this.setResult(RESULTCODE_NOREQUESTPATH_PHOTODISPLAY);
			finish();
			return;
		}
		File originFile = new File(originalFilePath);
		if (!originFile.exists()) {
			this.setResult(RESULTCODE_CANTFIND_PHOTODISPLAY);
			finish();
			return;
		}
		// bind event
		btn_compress.setOnClickListener(new Btn_CompressOnClickListener());
		btn_back.setOnClickListener(new Btn_BackOnClickListener());
		btn_reset.setOnClickListener(new Btn_ResetOnClickListener());
		// default bitmap
		setBitmap(originalFilePath);
	}

	/**
	 * Decodes the file and shows height first, then width, then the size in whole kilobytes by
	 * integer division; a 1536-byte file shows 1kb.
	 */
	private void setBitmap(String filePath) {
		Bitmap map = ImageUtil.GetBitmapFile(filePath);
		img_photo.setImageBitmap(map);
		txv_photoinfo.setText("分辨率");
		txv_photoinfo.append(map.getHeight() + "*" + map.getWidth());
		txv_photoinfo.append("  大小");
		txv_photoinfo.append(new File(filePath).length() / 1024 + "kb");
	}

	/**
	 * 将结果图片路径和新文件名返回给调用方
	 */
	private void back() {
		String new_filename = etl_newName.getText().trim();
		String resultPath = originalFilePath;
		// cdegree differs from 1 only after a successful compression since the last reset, and
		// only then is the temporary file returned.
		if (cdegree != 1) {
			resultPath = tempFilePath;
		}
		Intent rintent = new Intent();
		rintent.putExtra(INTENT_RETURN_PHOTOPATH, resultPath);
		// The new name is added only when it is non-empty after trimming.
		if (!TextUtils.isEmpty(new_filename)) {
			rintent.putExtra(INTENT_RETURN_NEWFILENAME, new_filename);
		}
		setResult(RESULTCODE_SUCCESS_PHOTODISPLAY, rintent);
		finish();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	class Btn_CompressOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			new CompressTask().execute();
		}

	}

	class CompressTask extends AsyncTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showSpinnerDialog("压缩图片中...");
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Each run compounds the factor, and the source is always the original file, never the
			// previous output.
			cdegree *= (ADD_DEGREE);
			File file_temp = new File(tempFilePath);
			// Removes the output of an earlier run before the new compression writes to the same
			// path.
			if (file_temp.exists()) {
				file_temp.delete();
			}

			try {
				// Compresses with the current cdegree and a fixed 90.
				ImageUtil.CompressPicture(originalFilePath, tempFilePath,
						cdegree, 90);
				// 1 marks success and 0 marks an exception, and onPostExecute tells the two apart.
				return 1;
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The result is read back as an int through its string form.
			int status = Integer.valueOf(result.toString());
			if (status == 1) {
				setBitmap(tempFilePath);

			} else {
				// On failure, the original is shown again and the factor is reset, so back()
				// returns the original path.
				setBitmap(originalFilePath);
				cdegree = 1f;
				getDefaultApplication().showToast("压缩图片异常,重置图片");

			}
			dismissSpinnerDialog();
		}

	}

	class Btn_BackOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			back();
		}

	}

	class Btn_ResetOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The temporary file is left in place, but with cdegree at 1, back() returns the
			// original path and no new name.
			setBitmap(originalFilePath);
			cdegree = 1f;
			etl_newName.setText("");
		}

	}

}
