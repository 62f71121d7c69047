/*
 * Follows feedback from the main screen's menu into a TabActivity. The commit tab sends text to
 * the server, and the show tab refreshes to fetch the server's reply and pages through the
 * entries. A refused send keeps the draft for the next visit. Toasts and Device.run waits tie each
 * step to the app's asynchronous work.
 */
package com.vallalor.android.inds.client.biz.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vallalor.android.inds.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import standin.Device;

/** Job 15: feedback committed from the main screen's menu, its reply fetched into "my feedback". */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void feedbackIsCommittedAndItsReplyFetchedAndShown() throws Exception {
		Device d = new Device(Device.IMSI);
		Activity main = d.launch(30000);
		shadowOf(main).clickMenuItem(R.id.menuitem_feedback);
		final TabActivity tabs = (TabActivity) d.nextActivity();
		// The tab host's current child activity is the commit tab.
		final Activity_Feedback_commit commit = (Activity_Feedback_commit) tabs.getLocalActivityManager().getCurrentActivity();
		((EditText) commit.findViewById(R.id.editText_suggestion)).setText("地图能否离线使用？");
		// The counter shows characters typed over 200; the question is nine characters long, so it
		// reads 9/200.
		assertEquals("9/200", text(commit, R.id.tv_limit));
		commit.findViewById(R.id.button_commit).performClick();
		d.run(15000, new Callable<Boolean>() {
			public Boolean call() {
				return "上传成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		List<JsonObject> sent = d.server.feedback();
		// The newest feedback the server holds is the one just sent.
		JsonObject mine = sent.get(sent.size() - 1);
		assertEquals("地图能否离线使用？", mine.get("content").getAsString());
		assertEquals("13300000001", mine.get("number").getAsString());
		// A successful send empties the input.
		assertEquals("", text(commit, R.id.editText_suggestion));

		d.server.replyFeedback(mine.get("id").getAsString(), "支持，请在设置中下载离线地图。", "客服");
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		final Activity_Feedback_show show = (Activity_Feedback_show) tabs.getLocalActivityManager().getCurrentActivity();
		// Before the refresh, only the entry from the data file is listed.
		assertEquals(1, show.feedbackAdapter.getCount());
		shadowOf(show).clickMenuItem(R.id.menuitem_refresh);
		// Waits up to 15 seconds for the fetched feedback to make two entries.
		d.run(15000, new Callable<Boolean>() {
			public Boolean call() {
				return show.feedbackAdapter.getCount() == 2;
			}
		});
		// replied first, older first: the data file's F001, then mine
		show.listview_feedback.performItemClick(null, 1, 1);
		assertTrue(text(show, R.id.feedback_detail_tv_up).startsWith("地图能否离线使用？"));
		assertTrue(text(show, R.id.feedback_detail_tv_down).startsWith("支持，请在设置中下载离线地图。"));
		// Entry 1 is the last one, so Next is disabled; Pre moves to entry 0, which disables Pre.
		assertFalse(show.findViewById(R.id.feedbackNext).isEnabled());
		show.findViewById(R.id.feedbackPre).performClick();
		assertTrue(text(show, R.id.feedback_detail_tv_up).startsWith("任务列表能否按截止时间排序？"));
		assertFalse(show.findViewById(R.id.feedbackPre).isEnabled());
		show.onBackPressed();
		// Back from a detail returns to the list layout.
		assertEquals(View.VISIBLE, show.layout_list.getVisibility());
	}

	@Test
	public void emptyTextAndNoNetworkAreRefusedAndTheDraftIsKept() throws Exception {
		Device d = new Device(Device.IMSI);
		int before = d.server.feedback().size();
		ActivityController<Activity_Feedback_commit> visit = Robolectric.buildActivity(Activity_Feedback_commit.class).setup();
		Activity_Feedback_commit commit = visit.get();
		commit.findViewById(R.id.button_commit).performClick();
		assertEquals("意见为空，请填写后提交", ShadowToast.getTextOfLatestToast());

		// A null active network makes the app treat the phone as offline.
		shadowOf((ConnectivityManager) d.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((EditText) commit.findViewById(R.id.editText_suggestion)).setText("草稿");
		commit.findViewById(R.id.button_commit).performClick();
		assertEquals("网络异常，请设置后重试", ShadowToast.getTextOfLatestToast());
		// Neither refused send reached the server.
		assertEquals(before, d.server.feedback().size());

		// The activity is fully destroyed and a new one is built; the kept two-character draft
		// shows 2/200.
		visit.pause().stop().destroy();
		Activity_Feedback_commit again = Robolectric.buildActivity(Activity_Feedback_commit.class).setup().get();
		assertEquals("草稿", text(again, R.id.editText_suggestion));
		assertEquals("2/200", text(again, R.id.tv_limit));
	}
}
