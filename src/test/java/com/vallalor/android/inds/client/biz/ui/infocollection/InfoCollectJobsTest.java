/*
 * Covers Activity_InfoCollect's tiles on a signed-in Device: taking and browsing photos, recording
 * videos through a simulated recorder reply, and playing them back. It also covers
 * Activity_PhotoHandler's compress, reset and rename. The photo and video checks read files under
 * G.INFOCOLLECTION_PATH_PICTURE and G.INFOCOLLECTION_PATH_CAMERA. The helpers at the end sign in,
 * answer the recorder and read toasts after the main looper has run.
 */
package com.vallalor.android.inds.client.biz.ui.infocollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.ui.mainpage.Activity_Main;
import com.vallalor.android.inds.client.biz.ui.task.TaskJobsTest;
import com.vallalor.android.inds.client.common.activity.photodisplay.Activity_PhotoHandler;
import com.vallalor.android.inds.client.common.activity.photodisplay.Activity_TakePhoto;
import com.vallalor.android.inds.client.common.layout.EditTextLengthed;
import com.vallalor.android.inds.client.global.G;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.File;
import java.io.FileOutputStream;

import standin.Device;

/** Job 11: photos and videos collected, listed and played; a photo compressed and renamed. */
@RunWith(RobolectricTestRunner.class)
public class InfoCollectJobsTest {

	Device d;
	Activity_InfoCollect collect;

	@Test
	public void aPhotoTakenIsListed() throws Exception {
		open();
		collect.grid_main.performItemClick(null, 2, 2);
		// With no photos yet, the browse tile only shows a toast and starts nothing.
		assertEquals("无图片文件", toast());
		assertNull(shadowOf(d.app).getNextStartedActivity());

		collect.grid_main.performItemClick(null, 0, 0);
		// The photo tile starts the camera activity for a result with request code 30.
		assertEquals(30, shadowOf(collect).peekNextStartedActivityForResult().requestCode);
		Activity_TakePhoto camera = TaskJobsTest.shoot(collect);
		assertEquals("采集照片成功", toast());
		// The camera returns a path; only its file name is kept, to look the file up in the
		// collection folder.
		String name = new File(shadowOf(camera).getResultIntent().getStringExtra("Intent_Return_PhotoPath")).getName();
		assertTrue(new File(G.INFOCOLLECTION_PATH_PICTURE + name).isFile());

		// A file that is no image is listed and shows no picture when chosen; as on a phone, it decodes to none.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// An empty file is enough to be listed as a photo.
		new FileOutputStream(G.INFOCOLLECTION_PATH_PICTURE + "bad.jpg").close();
		collect.grid_main.performItemClick(null, 2, 2);
		Activity pics = d.nextActivity();
		Gallery gallery = (Gallery) pics.findViewById(R.id.gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		// Selects bad.jpg at whichever of the two positions it takes.
		gallery.setSelection("bad.jpg".equals(((File) gallery.getAdapter().getItem(0)).getName()) ? 0 : 1);
		// Idling lets the selection's load run before the picture is read.
		shadowOf(Looper.getMainLooper()).idle();
		// A failed decode leaves a BitmapDrawable with a null bitmap rather than no drawable.
		assertNull(((BitmapDrawable) ((ImageView) pics.findViewById(R.id.img_pic)).getDrawable()).getBitmap());
	}

	@Test
	public void aVideoIsStoredListedAndPlayedAndATooShortOneRefused() throws Exception {
		open();
		// A stub thumbnail for the media store while the clips are recorded.
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		// A 3000 ms clip of 4096 bytes is accepted and stored under G.INFOCOLLECTION_PATH_CAMERA.
		record("VID_1.mp4", 4096, 3000);
		assertEquals("VID_1.mp4保存成功", toast());
		assertTrue(new File(G.INFOCOLLECTION_PATH_CAMERA + "VID_1.mp4").isFile());
		// A 500 ms clip is refused as too short, and its file is not kept.
		record("VID_2.mp4", 1000, 500);
		assertEquals("拍摄长度过短，无效视频", toast());
		assertFalse(new File(G.INFOCOLLECTION_PATH_CAMERA + "VID_2.mp4").exists());

		// The list shows the thumbnail stored with the clip, no longer given by the media store.
		ShadowMediaStore.setStubBitmapForThumbnails(null);
		collect.grid_main.performItemClick(null, 3, 3);
		Activity_VideoCollection videos = (Activity_VideoCollection) d.nextActivity();
		// Only the accepted clip is listed.
		assertEquals(1, videos.imgAdapter.getCount());
		View row = videos.imgAdapter.getView(0, null, videos.listviewCollect);
		assertEquals("VID_1.mp4", text(row, R.id.txv_collect_name));
		// 3000 ms shows as 3s, and 4096 bytes as 4.096K, a division by 1000.
		assertEquals("3s", text(row, R.id.txv_collect_length));
		assertEquals("4.096K", text(row, R.id.txv_collect_size));
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_collect).getVisibility());

		videos.listviewCollect.performItemClick(row, 0, 0);
		Activity player = d.nextActivity();
		VideoView screen = (VideoView) player.findViewById(R.id.vvDisplay);
		assertEquals(G.INFOCOLLECTION_PATH_CAMERA + "VID_1.mp4", shadowOf(screen).getVideoPath());
		player.findViewById(R.id.ibPlay).performClick();
		// The play button starts playback of the clip's path.
		assertTrue(screen.isPlaying());
	}

	@Test
	public void compressingWritesASmallerPhotoAndReturnsItWithTheNewName() throws Exception {
		d = new Device(Device.IMSI);
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		// Each pixel gets a different mix of colours, so the JPEG has detail and a compressed copy
		// is measurably smaller.
		for (int x = 0; x < 400; x++)
			for (int y = 0; y < 300; y++)
				photo.setPixel(x, y, Color.rgb(x * 7 % 256, y * 13 % 256, (x * y) % 256));
		File original = new File(G.INFOCOLLECTION_PATH_PICTURE + "p.jpg");
		original.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(original);
		// Written at quality 90 as the original that the handler loads.
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Activity_PhotoHandler handler = Robolectric.buildActivity(Activity_PhotoHandler.class,
				new Intent().putExtra("Intent_Send_PhotoPath", original.getPath())).setup().get();

		handler.findViewById(R.id.btn_compress).performClick();
		// Each compress scales by 0.8: 300*400 gives 240*320, and the next one gives 192*256.
		assertTrue(d.run(5000, () -> text(handler.findViewById(R.id.txv_photoinfo)).startsWith("分辨率240*320")));
		handler.findViewById(R.id.btn_compress).performClick();
		assertTrue(d.run(5000, () -> text(handler.findViewById(R.id.txv_photoinfo)).startsWith("分辨率192*256")));
		handler.findViewById(R.id.btn_reset).performClick();
		// Reset returns to the original size at once, with no wait.
		assertTrue(text(handler.findViewById(R.id.txv_photoinfo)).startsWith("分辨率300*400"));
		handler.findViewById(R.id.btn_compress).performClick();
		assertTrue(d.run(5000, () -> text(handler.findViewById(R.id.txv_photoinfo)).startsWith("分辨率240*320")));
		((EditTextLengthed) handler.findViewById(R.id.etl_newname)).edit.setText("门头");
		// Back hands the compressed file and the typed new name to the caller.
		handler.findViewById(R.id.btn_back).performClick();

		assertEquals(Activity_PhotoHandler.RESULTCODE_SUCCESS_PHOTODISPLAY, shadowOf(handler).getResultCode());
		Intent result = shadowOf(handler).getResultIntent();
		File compressed = new File(result.getStringExtra("Intent_Return_PhotoPath"));
		// The compressed copy goes under G.INSTANCE_PATH_PICTURE, not beside the original.
		assertEquals(new File(G.INSTANCE_PATH_PICTURE), compressed.getParentFile());
		assertTrue(compressed.length() > 0 && compressed.length() < original.length());
		assertEquals("门头", result.getStringExtra("Intent_Return_NewFileName"));
	}

	/** Signs in and taps the main screen's collection tile. */
	private void open() throws Exception {
		d = new Device(Device.IMSI);
		Activity_Main main = (Activity_Main) d.launch(30000);
		main.grid_main.performItemClick(null, 3, 3);
		collect = (Activity_InfoCollect) d.nextActivity();
		assertNotNull(collect);
	}

	/**
	 * Taps the video tile and answers as the recorder app does: it saves the clip under DCIM,
	 * leaves its row in the media store and returns the row's URI.
	 */
	private void record(String name, int size, int millis) throws Exception {
		// The video tile must start MediaStore.ACTION_VIDEO_CAPTURE for a result.
		collect.grid_main.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult started = shadowOf(collect).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, started.intent.getAction());
		// The clip is saved under DCIM/Camera on external storage, as the recorder app would save
		// it.
		File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
		clip.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(clip);
		// Zero-filled content of the given size; the media store row below carries the size and
		// duration.
		out.write(new byte[size]);
		out.close();
		ContentValues row = new ContentValues();
		row.put(MediaStore.Video.Media.DATA, clip.getPath());
		row.put(MediaStore.Video.Media.DISPLAY_NAME, name);
		row.put(MediaStore.Video.Media.SIZE, size);
		row.put(MediaStore.Video.Media.DURATION, millis);
		// The inserted row's URI is what the app receives as the result data.
		Uri uri = collect.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
		// Delivers RESULT_OK with the row's URI, as if the recorder had returned.
		shadowOf(collect).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** The latest toast's text, after the main looper ran. */
	private static String toast() {
		// Toasts posted to the main looper appear only after it idles.
		shadowOf(Looper.getMainLooper()).idle();
		return TaskJobsTest.toast();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static String text(View row, int id) {
		return text(row.findViewById(id));
	}
}
