package com.vallalor.android.inds.client.ztest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
		Robolectric.buildActivity(TestActivity.class).setup();
		Robolectric.buildActivity(TestSearchActivity.class).setup();
		android.app.Activity udp = Robolectric.buildActivity(
				com.vallalor.android.inds.client.biz.ui.task.TestActivity.class).setup().get();
		final int sent = device.server.locationReports().size();
		udp.findViewById(R.id.btn1).performClick();
		assertTrue(device.run(10000, () -> device.server.locationReports().size() > sent));
		final int reports = device.server.locationReports().size();
		Robolectric.buildActivity(liuliangActivity.class).setup();
		assertTrue(device.run(10000, () -> device.server.locationReports().size() > reports));

		com.vallalor.android.ztest.TestActivity locate = Robolectric.buildActivity(
				com.vallalor.android.ztest.TestActivity.class).setup().get();
		locate.findViewById(R.id.btn_locate).performClick();
		locate.findViewById(R.id.btn_cancel_locate).performClick();
		device.run(1000, null);

		Robolectric.buildActivity(Activity_ChangeDefaultCityDialog.class).setup();
		ShadowAlertDialog city = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("城市变更", city.getTitle());
		TextView tips = (TextView) ((ViewGroup) city.getView()).getChildAt(0);
		assertTrue(tips.getText().toString().contains("北京市"));
	}
}
