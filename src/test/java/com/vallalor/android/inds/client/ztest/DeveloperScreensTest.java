/*
 * Opens the developer and test screens and the default-city dialog, checking what each does
 * visibly. Touches drive the drag screen's icon and folder. Clicks on two screens must each bring
 * a new location report to device.server. The locate screen only has to run, and the city dialog's
 * negative button must finish its screen.
 */
package com.vallalor.android.inds.client.ztest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.map.Activity_ChangeDefaultCityDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Device;

/** Job 20: the developer screens and the default-city dialog open and do what their code does. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperScreensTest {

	@Test
	public void developerScreensOpenAndRun() throws Exception {
		final Device device = new Device(Device.IMSI);
		// A long press shows the icon's copy and shakes the icon; the copy lights the folder it is
		// dragged over and, let go, flies back.
		TestActivity drag = Robolectric.buildActivity(TestActivity.class).setup().get();
		View icon = drag.findViewById(R.id.img_icon), folder = drag.findViewById(R.id.img_folder);
		// The press starts at (20,20), and the one-second run lets the long press take effect
		// before the animation is checked.
		drag.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		device.run(1000, null);
		assertNotNull(icon.getAnimation());
		// A point 20 px inside the folder's top-left corner, used for both the move and the
		// release.
		float x = folder.getX() + 20, y = folder.getY() + 20;
		drag.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, x, y, 0));
		assertEquals(Color.YELLOW, ((ColorDrawable) folder.getBackground()).getColor());
		drag.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) folder.getBackground()).getColor());
		// TestSearchActivity only has to set up without throwing.
		Robolectric.buildActivity(TestSearchActivity.class).setup();
		android.app.Activity udp = Robolectric.buildActivity(
				com.vallalor.android.inds.client.biz.ui.task.TestActivity.class).setup().get();
		// The count before the click, so the poll needs a report the click added.
		final int sent = device.server.locationReports().size();
		udp.findViewById(R.id.btn1).performClick();
		assertTrue(device.run(10000, () -> device.server.locationReports().size() > sent));
		// A new baseline, so liuliangActivity must send a report of its own.
		final int reports = device.server.locationReports().size();
		Robolectric.buildActivity(liuliangActivity.class).setup();
		assertTrue(device.run(10000, () -> device.server.locationReports().size() > reports));

		com.vallalor.android.ztest.TestActivity locate = Robolectric.buildActivity(
				com.vallalor.android.ztest.TestActivity.class).setup().get();
		locate.findViewById(R.id.btn_locate).performClick();
		locate.findViewById(R.id.btn_cancel_locate).performClick();
		// Locate is started and then cancelled, and the second of running only has to pass without
		// an exception.
		device.run(1000, null);

		Activity cityScreen = Robolectric.buildActivity(Activity_ChangeDefaultCityDialog.class).setup().get();
		// The dialog is the one shown by the screen's setup.
		ShadowAlertDialog city = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("城市变更", city.getTitle());
		// The dialog's custom view holds the tips text as its first child.
		TextView tips = (TextView) ((ViewGroup) city.getView()).getChildAt(0);
		assertTrue(tips.getText().toString().contains("北京市"));
		// Either button closes the dialog and the screen behind it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Gives the screen 300 ms to start finishing after the click.
		device.run(300, null);
		assertTrue(cityScreen.isFinishing());
	}
}
