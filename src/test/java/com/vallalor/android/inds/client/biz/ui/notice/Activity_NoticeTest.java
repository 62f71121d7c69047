/*
 * Signs in, opens the notice screen from the third tile and refreshes from the server, then waits
 * until three rows are both counted and laid out as child views. The tests use these rows to read
 * notices with next and previous, to toggle the favourite star and delete through the long-press
 * menu, and to check that taps made while a reload is held open the row on screen.
 * Activity_ContactsTest's hold, runHeld and tapRow control when the reload's work runs. The fields
 * are set by openNotices, so each test calls it first.
 */
package com.vallalor.android.inds.client.biz.ui.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.Interface.imp.NoticeImp;
import com.vallalor.android.inds.client.biz.entity.Inds_Notice;
import com.vallalor.android.inds.client.biz.ui.contacts.Activity_ContactsTest;
import com.vallalor.android.inds.client.biz.ui.mainpage.Activity_Main;
import com.vallalor.android.inds.client.biz.ui.task.TaskJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class Activity_NoticeTest {

	private Device d;
	private Activity_Main main;
	private ListView list;

	/** Signs in, taps the notice tile and refreshes from the server; returns the notice screen. */
	private Activity_Notice openNotices() throws Exception {
		d = new Device(Device.IMSI);
		main = (Activity_Main) d.launch(30000);
		main.grid_main.performItemClick(null, 2, 2);
		Activity_Notice notice = (Activity_Notice) d.nextActivity();
		list = (ListView) notice.findViewById(R.id.listview_notice);
		shadowOf(notice).clickMenuItem(R.id.menuitem_refresh);
		assertTrue(d.run(40000, new Callable<Boolean>() {
			public Boolean call() {
				// Requiring three child views, not just three in the count, makes sure getChildAt
				// finds laid-out rows later.
				return list.getCount() == 3 && list.getChildCount() == 3;
			}
		}));
		return notice;
	}

	private String title(Activity a) {
		return ((TextView) a.findViewById(R.id.noticeTitle)).getText().toString();
	}

	private TextView badge() {
		// Builds a new view of the notice tile each call, so it reflects the count at that moment.
		return (TextView) main.grid_main.getAdapter().getView(2, null, main.grid_main).findViewById(R.id.txv_tips);
	}

	/** Newest first; opening one marks it read, next shows the older one, the main screen's count drops. */
	@Test
	public void readsNoticesWithNext() throws Exception {
		Activity_Notice notice = openNotices();
		// Before anything is opened, the badge shows 2.
		assertEquals("2", badge().getText().toString());
		shadowOf(list).performItemClick(0);
		Activity read = d.nextActivity();
		assertEquals("安全提示", title(read));
		// The newest notice has no previous one, and the last has no next one.
		assertFalse(read.findViewById(R.id.noticePre).isEnabled());
		read.findViewById(R.id.noticeNext).performClick();
		assertEquals("年终盘点通知", title(read));
		assertFalse(read.findViewById(R.id.noticeNext).isEnabled());
		read.findViewById(R.id.noticePre).performClick();
		assertEquals("安全提示", title(read));

		// onStart is called through reflection to make the main screen count again. Both notices
		// were opened above, so the badge must be hidden.
		ReflectionHelpers.callInstanceMethod(main, "onStart");
		d.run(1000, null);
		assertEquals(View.INVISIBLE, badge().getVisibility());
	}

	/** The star toggles the saved favourite flag; the long-press menu deletes after confirming. */
	@Test
	public void starsAndDeletesNotice() throws Exception {
		Activity_Notice notice = openNotices();
		// The star of the first laid-out row, which is the first entry of the newest-first query
		// below.
		View star = list.getChildAt(0).findViewById(R.id.iv_notice_fav);
		star.performClick();
		NoticeImp notices = new NoticeImp(notice);
		assertEquals(1, (int) notices.GetNotice(-1, "CREATE_TIME desc").get(0).getFAVOURITE());
		star.performClick();
		assertEquals(0, (int) notices.GetNotice(-1, "CREATE_TIME desc").get(0).getFAVOURITE());

		// The long-press menu appears as an AlertDialog; its first item asks for confirmation, and
		// the positive button carries out the deletion.
		list.showContextMenuForChild(list.getChildAt(0));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(0);
		d.run(1000, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		d.run(1000, null);
		List<Inds_Notice> left = notices.GetNotice(-1, "CREATE_TIME desc");
		// One notice is left in the store, and the list shows one row fewer than before.
		assertEquals(1, left.size());
		assertEquals("年终盘点通知", left.get(0).getTITLE());
		assertEquals(2, list.getCount());
	}

	/**
	 * On a return from a notice and after a refresh bringing a new one, the list reloads; a tap before
	 * the reload's result opens the row shown.
	 */
	@Test
	public void aTapWhileTheListReloadsOpensTheRowShown() throws Exception {
		Activity_Notice notice = openNotices();
		// Holding keeps the reload started by onStart from applying its result, so the tap on row
		// 1 hits the row shown before the reload.
		Activity_ContactsTest.hold(true);
		ReflectionHelpers.callInstanceMethod(notice, "onStart");
		Activity_ContactsTest.tapRow(list, 1);
		d.run(500, null);
		Inds_Notice opened = shadowOf(d.app).getNextStartedActivity().getParcelableExtra("notice");
		assertEquals("年终盘点通知", opened.getTITLE());

		JsonObject added = JsonParser.parseString("{imsi: '460030912121001', id: 'N003', title: '值班安排',"
				+ " content: '周末轮流值班。', create_time: '2026-12-03 08:00:00', effective_time: '2026-12-03 08:00:00',"
				+ " enterpriseName: '示例外勤服务公司', createrName: '办公室', status: 1}").getAsJsonObject();
		try {
			d.server.update("notices", added);
			ShadowToast.reset();
			shadowOf(notice).clickMenuItem(R.id.menuitem_refresh);
			// The refresh's success message shows that the added notice has been fetched.
			assertTrue(d.run(30000, () -> "更新数据成功".equals(TaskJobsTest.toast())));
			Activity_ContactsTest.runHeld();
			// The tap at row 0 comes before the refreshed rows are shown, so it opens the notice
			// that row was displaying. After the hold is released, the list holds four.
			Activity_ContactsTest.tapRow(list, 0);
			Activity_ContactsTest.hold(false);
			d.run(1000, null);
			opened = shadowOf(d.app).getNextStartedActivity().getParcelableExtra("notice");
			assertEquals("安全提示", opened.getTITLE());
			assertEquals(4, list.getCount());
		} finally {
			added.addProperty("status", 2);
			d.server.update("notices", added);
		}
	}
}
