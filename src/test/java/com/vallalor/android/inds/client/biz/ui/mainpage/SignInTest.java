/*
 * Runs the launcher's sign-in on devices built with different SIM identities: the standard one, a
 * second one after the first has signed in, one whose number the server refuses, and none at all.
 * launch performs the sign-in and returns the main screen. The tests check the dialogs' text,
 * which screens start and what is stored afterwards. Each path ends either on one main screen or
 * with the login screen finishing and nothing else started.
 */
package com.vallalor.android.inds.client.biz.ui.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.Interface.imp.OutworkerImp;
import com.vallalor.android.inds.client.biz.ui.contacts.Activity_Contacts;
import com.vallalor.android.inds.client.biz.ui.customer.Activity_CustomerList;
import com.vallalor.android.inds.client.biz.ui.infocollection.Activity_InfoCollect;
import com.vallalor.android.inds.client.biz.ui.infocollection.TabActivity_DailyRecord;
import com.vallalor.android.inds.client.biz.ui.notice.Activity_Notice;
import com.vallalor.android.inds.client.biz.ui.poicollection.Activity_PoiShowList;
import com.vallalor.android.inds.client.biz.ui.task.TabActivity_IndsTask;
import com.vallalor.android.inds.client.biz.ui.task.TaskJobsTest;
import com.vallalor.android.inds.client.map.Activity_Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import standin.Device;

/** Job 1: sign-in from the launcher, and its refusal and no-SIM paths. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Test
	public void signInDownloadsColleaguesAndOpensTheMainScreenWhoseTilesOpenTheirScreens() throws Exception {
		Device device = new Device(Device.IMSI);
		Activity_Main main = (Activity_Main) device.launch(30000);
		device.run(5000, null);
		// launch has already consumed the main screen's intent, so any queued start after 5 s
		// would be a second sign-in or a second main screen.
		assertNull("one sign-in, one main screen", shadowOf(device.app).getNextStartedActivity());
		// Sign-in fills the local store with colleagues from the server.
		assertTrue(new OutworkerImp(main).getOutworkers().size() > 0);
		// The array follows the grid's tile order, so index i must open screens[i].
		Class<?>[] screens = { TabActivity_IndsTask.class, TabActivity_DailyRecord.class, Activity_Notice.class,
				Activity_InfoCollect.class, Activity_PoiShowList.class, Activity_Map.class, Activity_Contacts.class,
				Activity_CustomerList.class };
		assertEquals(screens.length, main.grid_main.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			// Clearing the queue makes the next started intent belong to this tile's click alone.
			shadowOf(device.app).clearNextStartedActivities();
			main.grid_main.performItemClick(null, i, main.grid_main.getAdapter().getItemId(i));
			Intent started = shadowOf(device.app).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void anotherSimAsksToResetThenSignsInItsOwnNumber() throws Exception {
		// The first device signs in and closes its main screen, so the app holds a signed-in
		// number when a different SIM appears.
		new Device(Device.IMSI).launch(30000).finish();
		Device device = new Device("460030912121002");
		Robolectric.buildActivity(Activity_Login.class).setup();
		device.run(1000, null);
		AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更换号码后需要先清除上个号码的客户端业务数据,是否继续?",
				((TextView) reset.findViewById(android.R.id.message)).getText().toString());
		// Accepting the reset leads to a new sign-in. The test waits until a screen has been
		// queued and then checks that it is the main one, with the number stored for this SIM.
		reset.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(device.run(30000, () -> shadowOf(device.app).peekNextStartedActivity() != null));
		assertEquals(Activity_Main.class.getName(), shadowOf(device.app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("13300000002", PreferenceManager.getDefaultSharedPreferences(device.app).getString("Preference_pn", ""));
	}

	@Test
	public void aRegisterSmsThePhoneCannotSendOffersARetryThatSignsIn() throws Exception {
		Device device = new Device(Device.IMSI);
		Robolectric.buildActivity(Activity_Login.class).setup();
		// The shadow keeps the registration SMS sent at login. Its sent intent is fired with
		// RESULT_ERROR_RADIO_OFF, which is how a send that cannot go out is reported.
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent()
				.send(device.app, SmsManager.RESULT_ERROR_RADIO_OFF, null);
		// The failed SMS has had its one result: the device is to give it no other.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// Idle delivers the failed-send result, which raises the retry dialog.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("用户验证", shadowOf(retry).getTitle());
		retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(device.run(30000, () -> shadowOf(device.app).peekNextStartedActivity() != null));
		assertEquals(Activity_Main.class.getName(), shadowOf(device.app).getNextStartedActivity().getComponent().getClassName());
		device.run(5000, null);
		// After the retry there is still only one main screen.
		assertNull("one sign-in, one main screen", shadowOf(device.app).getNextStartedActivity());
	}

	@Test
	public void aNumberWithoutTheServiceIsRefusedAndTheAppCloses() throws Exception {
		Device device = new Device("460030912121004");
		final Activity login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		// The wait returns quietly on timeout, so the assertion that follows is what fails if the
		// screen never finishes.
		device.run(20000, new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertTrue(login.isFinishing());
		// The refusal shows a non-empty message before the screen closes, and no other screen is
		// started.
		assertTrue(TaskJobsTest.toast().length() > 0);
		assertNull(shadowOf(device.app).getNextStartedActivity());
	}

	@Test
	public void withoutASimTheAppSaysSoAndCloses() throws Exception {
		// A null identity makes the device report no SIM.
		Device device = new Device(null);
		Activity login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		device.run(1000, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("未发现SIM卡，程序退出", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(device.run(5000, () -> login.isFinishing()));
	}
}
