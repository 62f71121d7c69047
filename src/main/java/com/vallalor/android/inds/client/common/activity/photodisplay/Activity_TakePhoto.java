/*
 * An Android activity that shows a live camera preview, takes one JPEG, and shows it at half scale
 * with its resolution and byte size. When the user confirms, it writes the JPEG bytes to a
 * timestamped temporary file and returns that file's path in the result intent. The surface
 * callbacks control the camera: surfaceCreated opens it, surfaceChanged configures it and starts
 * the preview, and surfaceDestroyed releases it. Touch and hardware keys start captures, and
 * onPictureTaken switches the screen to review mode. The shared flags af, cap, zoom and
 * mPreviewRunning decide which focus, capture and zoom calls may run.
 */
package com.vallalor.android.inds.client.common.activity.photodisplay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.common.activity.BaseSimpleActivity;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.global.P;
import com.vallalor.android.inds.client.util.AndroidUtils;
import com.vallalor.android.inds.client.util.FileUtil;
import com.vallalor.android.inds.client.util.Reflector;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Activity_TakePhoto extends BaseSimpleActivity implements
		SurfaceHolder.Callback, PictureCallback {

	/**
	 * Extra key under which okOnClickListener puts the saved file path in the result intent sent
	 * with RESULTCODE_SUCCESS_PHOTO.
	 */
	public static final String INTENT_RETURN_PHOTOPATH = "Intent_Return_PhotoPath";
	public static final int REQUESTCODE = 30;// 请求
	public static final int RESULTCODE_SUCCESS_PHOTO = 31;// 拍照成功
	public static final int RESULTCODE_CREATEFILE_FAILED = 32;// 保存失败
	public static final int RESULTCODE_CANCEL = 33;// 取消拍照

	// 照片相关
	private String tempFilePath;// 图片临时保存路径
	/**
	 * Set when autofocus is requested on press and cleared on release, so repeated presses issue
	 * only one autoFocus call at a time.
	 */
	private boolean af;// 是否自动对焦
	/**
	 * Becomes true when a capture starts and is cleared only by the retake button; while it is
	 * true, further captures, focus requests and zoom steps are refused.
	 */
	private boolean cap;// 是否正在捕捉
	Bitmap bitmap;
	/**
	 * Raw JPEG bytes of the last capture; only these bytes are written to the file, never the
	 * sampled bitmap. Set to null when the bitmap is recycled.
	 */
	byte[] data;
	/**
	 * The desired picture width passed to getSuitableSize; it is reloaded with quality in onStart,
	 * before surfaceChanged reads them.
	 */
	int width;
	int height;
	int quality;

	/**
	 * Both zoom-support flags are read by reflection in surfaceChanged and forced to false if that
	 * reflection throws.
	 */
	private boolean isSmoothZoomSupported;// 是否支持平滑变焦

	private boolean isZoomSupported;// 是否支持变焦
	/**
	 * Set when a zoom step starts and cleared by stopZoom; startSmoothZoom does nothing while it
	 * is true.
	 */
	private boolean zoom;

	ImageView img_photo;// 显示照片的图片空件
	Button btn_take;// 拍照按钮
	Button btn_back;// 返回按钮
	Button btn_retake;// 重拍按钮
	Button btn_ok;// 确定按钮
	FrameLayout layout_img;// 显示图片容器
	TextView txv_photo;// 显示照片信息
	private SurfaceView mSurfaceView;// 预览控件
	private SurfaceHolder mSurfaceHolder;// 预览支持
	private Camera mCamera;// 相机引用
	/**
	 * Tracks whether the preview is running: true after startPreview, false after a capture or
	 * release. Capture paths check it to choose between takePicture and restarting the preview.
	 */
	private boolean mPreviewRunning;// 预览标识
	private RelativeLayout layoutTakePic;// 背景布局
	private ProgressBar waitingProgress;// 等待框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takephoto);

		// The file name is fixed once per activity instance to a millisecond timestamp, so
		// separate launches do not share a file.
		tempFilePath = G.INSTANCE_PATH_TEMP
				+ new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())
				+ ".jpg";

		img_photo = (ImageView) findViewById(R.id.img_photo);// 显示照片的图片空件
		btn_take = (Button) findViewById(R.id.btn_take);// 拍照按钮
		btn_take.setOnTouchListener(new TakePhotoOnTouchListener());

		btn_back = (Button) findViewById(R.id.btn_back);// 返回按钮
		btn_back.setOnClickListener(new BackOnClickListener());
		layout_img = (FrameLayout) findViewById(R.id.layout_img);// 显示图片容器
		btn_retake = (Button) findViewById(R.id.btn_retake);// 重拍按钮
		btn_retake.setOnClickListener(new ReTakePhotoOnClickListener());
		btn_ok = (Button) findViewById(R.id.btn_ok);// 确定按钮
		btn_ok.setOnClickListener(new okOnClickListener());
		txv_photo = (TextView) findViewById(R.id.txv_photoinfo);// 显示照片信息

		mSurfaceView = (SurfaceView) findViewById(R.id.sfv_photo);
		layoutTakePic = (RelativeLayout) findViewById(R.id.layout_takepic);
		waitingProgress = (ProgressBar) findViewById(R.id.progressBar);
		// Starts in camera mode: the review panel and the OK and retake buttons are hidden until a
		// picture is taken.
		showCamera();
		// 拍照支持设置
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		// Push-buffer surfaces are what older Android versions require for camera preview display.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	protected void onStart() {
		super.onStart();
		width = P.getInstance(this).getWidth();// 照片
		height = P.getInstance(this).getHeight();
		quality = P.getInstance(this).getQuality();
	}

	/**
	 * Sorts the list in place by ascending width, then returns the widest size whose width is at
	 * most designedWidth. If even the smallest size is wider, it returns the smallest. Example:
	 * widths 640, 1280 and 1920 give 1280 for 1500 and 640 for 320. An empty list throws
	 * NullPointerException.
	 */
	private Size getSuitableSize(List<Size> sizeList, int designedWidth)
			throws NullPointerException {
		Size currentSize = null;

		WidthComparator sortor = new WidthComparator();
		Collections.sort(sizeList, sortor);
		for (int i = 0; i < sizeList.size(); i++) {
			Log.e("width:heigth", sizeList.get(i).width + ":"
					+ sizeList.get(i).height);

			if (designedWidth >= sizeList.get(i).width) {
				currentSize = sizeList.get(i);
			} else {
				if (null == currentSize) {
					currentSize = sizeList.get(0);
				}
				break;
			}
		}
		if (null == currentSize) {
			throw new NullPointerException();
		}
		return currentSize;
	}

	/**
	 * Same as getSuitableSize except that the width must be strictly smaller than designedWidth.
	 * With widths 640, 1280 and 1920 and a designedWidth of 1280, the result is 640.
	 */
	private Size getSuitableSizeBelow(List<Size> sizeList, int designedWidth)
			throws NullPointerException {
		Size currentSize = null;

		WidthComparator sortor = new WidthComparator();
		Collections.sort(sizeList, sortor);
		for (int i = 0; i < sizeList.size(); i++) {
			Log.e("width:heigth", sizeList.get(i).width + ":"
					+ sizeList.get(i).height);

			if (designedWidth > sizeList.get(i).width) {
				currentSize = sizeList.get(i);
			} else {
				if (null == currentSize) {
					currentSize = sizeList.get(0);
				}
				break;
			}
		}
		if (null == currentSize) {
			throw new NullPointerException();
		}
		return currentSize;
	}

	/**
	 * Called after surfaceCreated and again on every resize. The preview is stopped first because
	 * preview size cannot be changed while the preview is running. mCamera must already be open at
	 * this point.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (mPreviewRunning) {
			mCamera.stopPreview();
		}

		Size previewSize;
		Size pictureSize;
		Camera.Parameters p = mCamera.getParameters();
		p.setJpegQuality(quality);
		// 获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int windowWidth = dm.widthPixels;
		// The preview size is chosen strictly narrower than the screen width in pixels, and the
		// picture size at most the configured width.
		previewSize = getSuitableSizeBelow(p.getSupportedPreviewSizes(),
				windowWidth);
		pictureSize = getSuitableSize(p.getSupportedPictureSizes(), width);

		// 照片的分辨率
		p.setPreviewSize(previewSize.width, previewSize.height);
		p.setPictureSize(pictureSize.width, pictureSize.height);
		// 数据的相式：常见的是JPG（JPEG）和NV21 图片的编码格式.
		p.setPictureFormat(ImageFormat.JPEG);
		// 自动闪光灯, set only where the camera offers it: a camera without a flash rejects the mode.
		if (p.getSupportedFlashModes() != null && p.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_AUTO))
			p.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
		mCamera.setParameters(p);

		try {
			// The zoom methods exist only from API level 8, so they are called by name through
			// Reflector. An IOException from setPreviewDisplay leaves the flags as read, but any
			// other exception clears both.
			if (AndroidUtils.GetAndroidSDKVersionCode(this) >= 8) {
				isSmoothZoomSupported = (Boolean) Reflector.GetInstance()
						.invokeMethodForInteger(p, "isSmoothZoomSupported",
								null);
				isZoomSupported = (Boolean) Reflector.GetInstance()
						.invokeMethodForInteger(p, "isZoomSupported", null);
			}
			mCamera.setPreviewDisplay(holder);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			isSmoothZoomSupported = false;
			isZoomSupported = false;
		}

		mCamera.startPreview();
		mPreviewRunning = true;

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the first back-facing camera; every other method that uses mCamera relies on this
		// having run.
		mCamera = Camera.open();

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releasing the camera here lets other apps use it while the surface is gone; a later
		// surfaceCreated opens it again.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		mPreviewRunning = false;

	}

	/**
	 * The width and height parameters are the full JPEG dimensions from onPictureTaken, not those
	 * of the half-size bitmap. Size uses integer division, so 524288 bytes shows as 512kb.
	 */
	private void showImg(int width, int height) {
		dismissLoading();
		layout_img.setVisibility(View.VISIBLE);
		mSurfaceView.setVisibility(View.GONE);
		btn_ok.setVisibility(View.VISIBLE);
		btn_retake.setVisibility(View.VISIBLE);
		btn_take.setVisibility(View.GONE);
		txv_photo.setText(" ");
		if (bitmap != null) {
			/* 显示大小。 */
			txv_photo.setText("分辨率");
			txv_photo.append(width + "*" + height);
			txv_photo.append("  大小"); // 显示大小
			txv_photo.append(data.length / 1024 + "kb");

		}
	}

	private void showCamera() {
		layout_img.setVisibility(View.GONE);
		mSurfaceView.setVisibility(View.VISIBLE);
		btn_ok.setVisibility(View.GONE);
		btn_retake.setVisibility(View.GONE);
		btn_take.setVisibility(View.VISIBLE);
	}

	/**
	 * The first decode reads only the bounds, which gives the full dimensions cheaply. The second
	 * decode uses inSampleSize 2, halving each side, so 2592x1944 becomes 1296x972, a quarter of
	 * the pixels. A null imageData still switches to review mode, showing 0 by 0 and no info text.
	 */
	@Override
	public void onPictureTaken(byte[] imageData, Camera c) {
		if (bitmap != null && !bitmap.isRecycled()) {
			// 显示背景颜色 ，防止出现空白情况
			img_photo.setBackgroundColor(Color.WHITE);
			bitmap.recycle();
			data = null;
		}
		int imgWidth = 0;
		int imgHeight = 0;
		if (imageData != null) {// 不为空
			// 先只读取尺寸，再按一半采样解码显示
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(imageData, 0,
					imageData.length, option);
			imgWidth = option.outWidth;
			imgHeight = option.outHeight;
			option.inSampleSize = 2;
			option.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeByteArray(imageData, 0,
					imageData.length, option);
			img_photo.setImageBitmap(bitmap);
			data = imageData;// 保存到内存中

			// The camera has stopped its preview after takePicture. Clearing the flag makes the
			// next capture trigger restart the preview instead of calling takePicture.
			if (mPreviewRunning) {
				mCamera.stopPreview();
				mPreviewRunning = false;

			}

		}

		showImg(imgWidth, imgHeight);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			data = null;
		}

		// Releases the camera here in case surfaceDestroyed did not already do so.
		if (mCamera != null) {
			mCamera.stopPreview();
			mPreviewRunning = false;
			mCamera.release();
			mCamera = null;
		}
	}

	class TakePhotoOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (mPreviewRunning) {
				mCamera.takePicture(mShutterCallback, null,
						Activity_TakePhoto.this);
			} else {
				mSurfaceView.setVisibility(View.VISIBLE);
				if (mPreviewRunning) {
					mCamera.stopPreview();
				}
				mCamera.startPreview();
				mPreviewRunning = true;
			}

		}

	}

	/**
	 * A press requests autofocus once, and a release captures once per cap cycle, then cancels
	 * focus. It returns false so the button still receives its normal touch handling.
	 */
	class TakePhotoOnTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.e("video", "event." + event.getAction());
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.e("video", "KeyEvent.1");
				if (!af && !cap) {
					Log.e("video", "KeyEvent.2");
					mCamera.autoFocus(null);
					af = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!cap) {
					if (mPreviewRunning) {
						mCamera.takePicture(mShutterCallback, null,
								Activity_TakePhoto.this);
					} else {
						mSurfaceView.setVisibility(View.VISIBLE);
						if (mPreviewRunning) {
							mCamera.stopPreview();
						}
						mCamera.startPreview();
						mPreviewRunning = true;
					}
					cap = true;
					mCamera.cancelAutoFocus();
					af = false;

				}
				break;
			}
			return false;
		}

	}

	/**
	 * Shows the wait overlay at the moment of the shutter; showImg hides it again once the picture
	 * is decoded.
	 */
	ShutterCallback mShutterCallback = new ShutterCallback() {
		@Override
		public void onShutter() {
			Log.d("ShutterCallback", "...onShutter...");
			showLoading();
		}
	};

	/*
	 * 确定按钮监听：保存照片并返回路径
	 */
	class okOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Requires both the bitmap and the bytes. After a retake, data is null, so the user
			// gets a toast until a new picture arrives.
			if (bitmap != null && data != null) {
				try {
					// 保存到临时文件夹
					FileUtil.newFile(tempFilePath, data);

					// This local Intent shadows the data field within this block; the bytes were
					// already written on the line above.
					Intent data = new Intent();
					// 有值，则返回
					data.putExtra(INTENT_RETURN_PHOTOPATH, tempFilePath);
					setResult(RESULTCODE_SUCCESS_PHOTO, data);
					finish();
				}
				catch (IOException e) {
					e.printStackTrace();
					// A failed write still finishes the activity, with
					// RESULTCODE_CREATEFILE_FAILED and no path extra.
					setResult(RESULTCODE_CREATEFILE_FAILED);
					finish();
				}
			} else {
				getDefaultApplication().showToast("照片拍照失败,请尝试重新拍照");
			}
		}

	}

	/*
	 * 重新拍照监听
	 */
	class ReTakePhotoOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {

			// Recycling the bitmap and nulling data returns the activity to the state it had
			// before any capture. Clearing cap then allows capture again.
			if (bitmap != null && !bitmap.isRecycled()) {
				// 显示背景颜色 ，防止出现空白情况
				img_photo.setBackgroundColor(Color.WHITE);
				bitmap.recycle();
				data = null;
			}
			showCamera();
			cap = false;

		}

	}

	/*
	 * 返回键监听
	 */
	class BackOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			cancle();
		}

	}

	/**
	 * Shared by the on-screen back button and the system back key; both return RESULTCODE_CANCEL
	 * with no intent.
	 */
	void cancle() {
		setResult(RESULTCODE_CANCEL);
		finish();// 返回原来的页面
	}

	@Override
	public void onBackPressed() {
		cancle();
	}

	void stopZoom() {
		if (!cap) {
			zoom = false;
			if (AndroidUtils.GetAndroidSDKVersionCode(this) >= 8) {
				try {
					Reflector.GetInstance().invokeMethodForInteger(mCamera,
							"stopSmoothZoom", null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads the maximum and current zoom and adds dir, starting a smooth zoom only when the result
	 * is at least 0 and below the maximum. With max 30 and current 29, dir 1 gives 30, which is
	 * rejected. The zoom flag is set even when the step is out of range.
	 */
	void startSmoothZoom(int dir) {
		if (!cap && !zoom) {
			if (AndroidUtils.GetAndroidSDKVersionCode(this) >= 8) {
				try {
					int max = (Integer) Reflector.GetInstance()
							.invokeMethodForInteger(mCamera.getParameters(),
									"getMaxZoom", null);
					int nextlevel = 0;
					nextlevel = (Integer) Reflector.GetInstance()
							.invokeMethodForInteger(mCamera.getParameters(),
									"getZoom", null)
							+ dir;
					zoom = true;
					if (nextlevel < max && nextlevel >= 0) {
						Reflector.GetInstance().invokeMethodForInteger(mCamera,
								"startSmoothZoom", new Integer[] { nextlevel });
					}
				} catch (Exception e) {
					Log.e("error", e.getMessage());
				}
			}

		}
	}

	boolean smoothZoom(KeyEvent event, int dir) {
		if (!isSmoothZoomSupported) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			Log.e("video", "zoom" + dir + "stop");
			stopZoom();
		} else if (event.getAction() == KeyEvent.ACTION_DOWN) {
			Log.e("video", "zoom" + dir + "start");
			startSmoothZoom(1);
		}
		return true;
	}

	/**
	 * Returns false only when zoom is unsupported or the outer block throws. Reflection failures
	 * inside are logged and still return true. Example: current 5 with dir -1 sets zoom 4, while
	 * current 0 with dir -1 gives -1 and changes nothing.
	 */
	boolean zoom(int dir) {
		if (!isZoomSupported) {
			return false;
		}
		try {
			Parameters params = mCamera.getParameters();
			int nextlevel = 0;
			if (AndroidUtils.GetAndroidSDKVersionCode(this) >= 8) {
				try {
					int max = (Integer) Reflector.GetInstance()
							.invokeMethodForInteger(params, "getMaxZoom", null);
					nextlevel = (Integer) Reflector.GetInstance()
							.invokeMethodForInteger(params, "getZoom", null)
							+ dir;
					zoom = true;
					if (nextlevel < max && nextlevel >= 0) {
						Log.e("zoom", nextlevel + "");
						Reflector.GetInstance().invokeMethodForINT(params,
								"setZoom", new Object[] { nextlevel });
						mCamera.setParameters(params);
					}
				} catch (Exception e) {
					Log.e("error", e.getMessage());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		switch (event.getKeyCode()) {
		// The camera key captures on key-down, like a touch release, but does not cancel focus.
		// Both camera-key and focus-key events are always consumed.
		case KeyEvent.KEYCODE_CAMERA:
			if (event.getAction() == KeyEvent.ACTION_UP) {
				Log.e("video", "KEYCODE_CAMERA");
			} else if (event.getAction() == KeyEvent.ACTION_DOWN) {
				Log.e("video", "KEYCODE_CAMERA_DOWN");
				if (!cap) {
					if (mPreviewRunning) {
						mCamera.takePicture(mShutterCallback, null, this);
					} else {
						mSurfaceView.setVisibility(View.VISIBLE);
						if (mPreviewRunning) {
							mCamera.stopPreview();
						}
						mCamera.startPreview();
						mPreviewRunning = true;
					}
					cap = true;
				}
			}
			return true;
		case KeyEvent.KEYCODE_FOCUS:
			if (event.getAction() == KeyEvent.ACTION_UP) {

				Log.e("video", "KEYCODE_FOCUS");
				if (!cap) {
					mCamera.cancelAutoFocus();
					af = false;
				}
			} else if (event.getAction() == KeyEvent.ACTION_DOWN) {
				Log.e("video", "KEYCODE_FOCUS_DOWN");
				if (!af && !cap) {
					mCamera.autoFocus(null);
					af = true;
				}
			}
			return true;

		case KeyEvent.KEYCODE_VOLUME_UP:
			Log.e("按键上", "1");
			// Zoom steps only on key release. Volume up steps by -1 and volume down by +1. When
			// zoom is unsupported, the press and the release go to the default handler.
			if (action == KeyEvent.ACTION_UP) {
				if (!zoom(-1)) {
					return super.dispatchKeyEvent(event);
				}
			}
			// On key-down, the event is consumed when zoom is supported so the volume does not
			// change; otherwise the default handler adjusts the volume.
			return isZoomSupported || super.dispatchKeyEvent(event);

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			Log.e("按键下", "1");
			if (action == KeyEvent.ACTION_UP) {
				if (!zoom(1)) {
					return super.dispatchKeyEvent(event);
				}
			}
			return isZoomSupported || super.dispatchKeyEvent(event);
		default:
			return super.dispatchKeyEvent(event);

		}

	}

	/**
	 * Orders sizes by ascending width. Subtraction cannot overflow here because camera widths are
	 * small positive pixel counts.
	 */
	public static class WidthComparator implements
			Comparator<Size> {
		@Override
		public int compare(Size o1, Size o2) {
			return o1.width - o2.width;// 按宽度从小到大
		}
	}

	/**
	 * 显示等待框
	 */
	private void showLoading() {
		layoutTakePic.setVisibility(View.VISIBLE);
		waitingProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏等待框
	 */
	private void dismissLoading() {
		// INVISIBLE rather than GONE keeps the overlay's layout space, so the other views do not
		// shift between states.
		layoutTakePic.setVisibility(View.INVISIBLE);
		waitingProgress.setVisibility(View.INVISIBLE);
	}

}
