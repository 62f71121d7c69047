/*
 * Opens the preferences screen from the main menu, or builds it directly, and sets values through
 * the same list dialogs, seek-bar dialog and file explorer a user would. It then reads the values
 * back through P and through the screens that use them. choose and click find a preference's row
 * by the identity of the adapter item and tap it; choose also taps the chosen entry in the dialog
 * that opens. The explorer helpers create folders through its name dialog and move around by
 * tapping rows by their visible name. The reset before each test makes P read this test's
 * preferences.
 */
package com.vallalor.android.inds.client.biz.ui.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.common.activity.fileexplore.FileExploreActivity;
import com.vallalor.android.inds.client.common.activity.photodisplay.Activity_TakePhoto;
import com.vallalor.android.inds.client.global.P;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.Device;

/** Job 3: the settings screen stores what P hands to the screens that read it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void newProcess() {
		// P keeps the preferences of the first context it saw; each test is a new app process.
		ReflectionHelpers.setStaticField(P.class, "instance", null);
	}

	@Test
	public void settingsFromTheMenuReachPAndTheCamera() throws Exception {
		Device device = new Device(Device.IMSI);
		Activity_Main main = (Activity_Main) device.launch(30000);
		shadowOf(main).clickMenuItem(R.id.menuitem_setting);
		Activity_Preferences prefs = (Activity_Preferences) device.nextActivity();

		// The list value 640_480 is what the camera screen later reads as width 640 and height
		// 480.
		choose(prefs, "Preference_config_client_picture_ppi", "640_480");
		click(prefs, "Preference_config_client_picture_quality");
		AlertDialog quality = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		SeekBar bar = (SeekBar) quality.findViewById(R.id.seekBar);
		// setProgress does not raise the touch-release callback, so the activity's
		// onStopTrackingTouch is called by hand to take the new position.
		bar.setProgress(10);
		prefs.onStopTrackingTouch(bar);
		quality.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs work that the dialog's button click posted to the main looper, so the value is
		// stored before the next dialog opens.
		shadowOf(Looper.getMainLooper()).idle();
		choose(prefs, "Preference_config_client_notification_period", "7");
		choose(prefs, "Preference_config_data_update_period", "300");
		choose(prefs, "Preference_config_client_location_timeout", "60");
		choose(prefs, "Preference_config_map_defaultcity", "广东省");
		// The city's summary is updated to the chosen value.
		assertEquals("广东省", prefs.findPreference("Preference_config_map_defaultcity").getSummary());

		// P is created here from the preferences screen's context, because the @Before reset
		// cleared the earlier instance.
		P p = P.getInstance(prefs);
		assertEquals(7, p.getNotification_Period());
		assertEquals(300, p.getDataUpdate());
		assertEquals(60, p.getLocationTime());
		assertEquals("广东省", p.getDefaultCity());
		// The camera screen is built after every value is saved, so it reads them when it is
		// created.
		Activity_TakePhoto camera = Robolectric.buildActivity(Activity_TakePhoto.class).setup().get();
		assertEquals(640, (int) ReflectionHelpers.getField(camera, "width"));
		assertEquals(480, (int) ReflectionHelpers.getField(camera, "height"));
		// A seek-bar position of 10 is expected to reach the camera as quality 70.
		assertEquals(70, (int) ReflectionHelpers.getField(camera, "quality"));

		// Turning notifications off clears the LED and vibrate switches as well.
		click(prefs, "Preference_config_client_notification_enable");
		assertFalse(p.getEnableNotif());
		assertFalse(p.getLed());
		assertFalse(p.getVibrate());
	}

	@Test
	public void theAttachmentFolderIsPickedInTheExplorer() throws Exception {
		// The Device is created only for the setup its constructor does; the object itself is not
		// kept.
		new Device(Device.IMSI);
		Activity_Preferences prefs = Robolectric.buildActivity(Activity_Preferences.class).setup().get();
		click(prefs, "Preference_config_attachment_location");
		// The explorer gets the exact intent the preference sent, so it runs for the request the
		// preference made.
		Intent request = shadowOf(prefs).getNextStartedActivityForResult().intent;
		FileExploreActivity explorer = Robolectric.buildActivity(FileExploreActivity.class, request).setup().get();

		newFolder(explorer, "附件");
		// Two taps on the same row leave the explorer inside that folder, as the path check below
		// confirms.
		tap(explorer, "附件");
		tap(explorer, "附件");
		newFolder(explorer, "照片");
		assertEquals(FileExploreActivity.RootPath + "/附件", ((TextView) explorer.findViewById(R.id.curFilePath)).getText().toString());
		tap(explorer, "照片");
		// Back returns to the parent folder, where the child chosen below no longer counts.
		explorer.findViewById(R.id.fileBack).performClick();
		// A folder chosen below is not taken along to the parent.
		explorer.findViewById(R.id.fileOk).performClick();
		assertFalse(explorer.isFinishing());
		tap(explorer, "附件");
		// With the folder chosen at this level, OK finishes the explorer with its result.
		explorer.findViewById(R.id.fileOk).performClick();

		// The stored path ends in a slash.
		String picked = FileExploreActivity.RootPath + "/附件/";
		assertEquals(FileExploreActivity.FILEEXPLORE_RESULTCODE, shadowOf(explorer).getResultCode());
		// Passes the explorer's result code and intent to the preferences screen as a finished
		// activity result would.
		shadowOf(prefs).receiveResult(request, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());
		assertEquals(picked, P.getInstance(prefs).getAttachmentLocation());
		assertEquals(picked, prefs.findPreference("Preference_config_attachment_location").getSummary());
	}

	/** Taps the preference's row, then picks the value's entry in its list dialog. */
	private static void choose(Activity_Preferences prefs, String key, String value) {
		click(prefs, key);
		ListPreference list = (ListPreference) prefs.findPreference(key);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView items = dialog.getListView();
		// The entry is found by its stored value, not its label, so the index matches the dialog's
		// rows in order.
		int i = list.findIndexOfValue(value);
		items.performItemClick(null, i, i);
		// The tap posts the dismiss on the dialog's decor view, which the host never attaches.
		dialog.dismiss();
		// Runs the work posted by the tap and the dismiss, so the chosen value is saved before it
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(value, list.getValue());
	}

	private static void click(Activity_Preferences prefs, String key) {
		Preference pref = prefs.findPreference(key);
		ListView rows = prefs.getListView();
		ListAdapter adapter = rows.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are matched by identity with the Preference object, so the key must belong to a
			// preference shown on this screen. A key that is not found fails with the key in the
			// message.
			if (adapter.getItem(i) == pref) {
				rows.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(key);
	}

	private static void newFolder(FileExploreActivity explorer, String name) {
		explorer.findViewById(R.id.fileNew).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.fileName)).setText(name);
		// Idle runs the folder creation that the dialog posted, so the new row is listed before
		// the next tap.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(FileExploreActivity explorer, String name) {
		ListView list = explorer.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built afresh and matched on the text of its name field, and that same
			// row is passed as the clicked view.
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.fileName)).getText().toString())) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError(name);
	}
}
