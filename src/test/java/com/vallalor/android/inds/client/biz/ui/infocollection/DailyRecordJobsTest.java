/*
 * Signs in on a Device and starts the polling services until two templates are stored, then works
 * through the daily-record tabs. A record is filled from the second template and saved. It is
 * reopened from the saved tab with its values and photo, submitted to the server and deleted by a
 * long press. A record with no title is refused on both save and submit. The shared TaskJobsTest
 * helpers do the clicks, waits, photo and toast reading.
 */
package com.vallalor.android.inds.client.biz.ui.infocollection;

import static com.vallalor.android.inds.client.biz.ui.task.TaskJobsTest.click;
import static com.vallalor.android.inds.client.biz.ui.task.TaskJobsTest.confirm;
import static com.vallalor.android.inds.client.biz.ui.task.TaskJobsTest.errorShown;
import static com.vallalor.android.inds.client.biz.ui.task.TaskJobsTest.find;
import static com.vallalor.android.inds.client.biz.ui.task.TaskJobsTest.longPressChoose;
import static com.vallalor.android.inds.client.biz.ui.task.TaskJobsTest.tab;
import static com.vallalor.android.inds.client.biz.ui.task.TaskJobsTest.takePhoto;
import static com.vallalor.android.inds.client.biz.ui.task.TaskJobsTest.text;
import static com.vallalor.android.inds.client.biz.ui.task.TaskJobsTest.toast;
import static com.vallalor.android.inds.client.biz.ui.task.TaskJobsTest.unshownItemFirst;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.Interface.imp.TaskImp;
import com.vallalor.android.inds.client.biz.Interface.imp.TemplateImp;
import com.vallalor.android.inds.client.biz.ui.mainpage.Activity_Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;

/** Job 10: daily records from a template, saved, reopened, submitted, deleted. */
@RunWith(RobolectricTestRunner.class)
public class DailyRecordJobsTest {

	/**
	 * Set by open(); tabs is the daily-record TabActivity, whose tab 0 lists templates and tab 1
	 * lists saved records.
	 */
	Device d;
	TabActivity tabs;

	@Test
	public void aRecordIsSavedReopenedSubmittedAndDeleted() throws Exception {
		Activity_DailyRecords_New templates = open();
		assertEquals(2, templates.adaper_templateList.getCount());
		assertEquals("自定义", name(templates, 0));
		assertEquals("门店巡检", name(templates, 1));
		unshownItemFirst(templates);
		click(templates.listview_newrecords, 1);
		Activity_DailyRecordDetails details = details();
		find(details.layout_details, EditText.class, 0).setText("周一巡检");
		find(details.layout_details, EditText.class, 1).setText("东城片区");
		find(details.layout_details, EditText.class, 3).setText("货架整齐");
		find(details.layout_details, RadioButton.class, 1).performClick();
		find(details.layout_details, CheckBox.class, 0).performClick();
		// One photo is attached here; the reopened gallery and the submission's files each count
		// one.
		takePhoto(d, details);
		details.btn_save.performClick();
		// Runs the app's work for 300 ms so the save completes before the toast is read.
		d.run(300, null);
		assertEquals("保存成功", toast());
		details.btn_back.performClick();

		Activity_DailyRecords_Saved saved = (Activity_DailyRecords_Saved) tab(tabs, 1);
		// The saved list loads asynchronously, so its adapter may still be null at first.
		assertTrue(d.run(5000, () -> saved.adaper_savedRecords != null && saved.adaper_savedRecords.getCount() == 1));
		click(saved.listview_savedRecords, 0);
		details = details();
		assertEquals("周一巡检", text(find(details.layout_details, EditText.class, 0)));
		assertEquals("货架整齐", text(find(details.layout_details, EditText.class, 3)));
		assertTrue(find(details.layout_details, RadioButton.class, 1).isChecked());
		assertEquals(1, find(details.layout_details, Gallery.class, 0).getAdapter().getCount());

		// Counts the submissions already on the server, so the new one is found at this index.
		int before = d.server.submissions().size();
		details.btn_submit.performClick();
		confirm(d);
		assertTrue(d.run(20000, () -> d.server.submissions().size() > before));
		// The server is expected to receive sendType 2 and the record's name for this record.
		JsonObject sent = d.server.submissions().get(before).getAsJsonObject("taskDown");
		assertEquals(2, sent.get("sendType").getAsInt());
		assertEquals("周一巡检", sent.get("name").getAsString());
		assertEquals(1, d.server.submissions().get(before).getAsJsonArray("files").size());
		assertTrue(d.run(5000, () -> "日志提交成功".equals(toast())));
		// After a successful submit, the saved record is flagged finished rather than removed.
		assertEquals(1, new TaskImp(saved).getSavedDailyRecords().get(0).getHASFINISHED());

		longPressChoose(saved, saved.listview_savedRecords, 0, "删除");
		// Deletion is asynchronous, hence the wait for an empty saved list.
		assertTrue(d.run(5000, () -> new TaskImp(saved).getSavedDailyRecords().isEmpty()));
	}

	@Test
	public void theTitleIsRequired() throws Exception {
		Activity_DailyRecords_New templates = open();
		click(templates.listview_newrecords, 0);
		Activity_DailyRecordDetails details = details();
		// A new record shows no position before locating.
		assertEquals("", text(details.layout_details.findViewById(R.id.txv_latitude)));
		assertEquals("", text(details.layout_details.findViewById(R.id.txv_longitude)));
		details.btn_save.performClick();
		// Save and submit each check the title and show different messages.
		assertEquals("日志名称不可为空", errorShown(d));
		details.btn_submit.performClick();
		assertEquals("日志标题不可为空", errorShown(d));
		// Neither refused action stored a record.
		assertTrue(new TaskImp(details).getSavedDailyRecords().isEmpty());
	}

	/** Signs in, lets the data polling bring the templates, taps the daily-record tile. */
	private Activity_DailyRecords_New open() throws Exception {
		d = new Device(Device.IMSI);
		Activity_Main main = (Activity_Main) d.launch(30000);
		// The polling services bring the templates; up to 60 seconds are allowed.
		d.startServices();
		assertTrue(d.run(60000, () -> new TemplateImp(main).getAllTemplates().size() == 2));
		// The polling service may have asked for the version dialog; the user taps the tile.
		shadowOf(d.app).clearNextStartedActivities();
		main.grid_main.performItemClick(null, 1, 1);
		tabs = (TabActivity) d.nextActivity();
		Activity_DailyRecords_New templates = (Activity_DailyRecords_New) tab(tabs, 0);
		// The template adapter is set asynchronously.
		assertTrue(d.run(5000, () -> templates.adaper_templateList != null));
		return templates;
	}

	private Activity_DailyRecordDetails details() throws Exception {
		Activity_DailyRecordDetails details = (Activity_DailyRecordDetails) d.nextActivity();
		// Waits until the detail form has built its first child views.
		assertTrue(d.run(10000, () -> details.layout_details.getChildCount() > 0));
		return details;
	}

	private static String name(Activity_DailyRecords_New a, int row) {
		// Builds the row view fresh from the adapter, so the row need not be on screen.
		return text(a.adaper_templateList.getView(row, null, a.listview_newrecords).findViewById(R.id.txv_name));
	}
}
