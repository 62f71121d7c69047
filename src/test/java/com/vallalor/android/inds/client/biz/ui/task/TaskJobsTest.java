/*
 * Robolectric tests that drive the task screens through a standin Device, which signs in and talks
 * to a stub server: they refresh the unfinished list, open, fill, save and submit task forms, then
 * check the stub server's recorded submissions and the stored tasks read back through TaskImp.
 * openTasks sets the shared fields d, tabs and list, so every test calls it before anything else.
 * The public static helpers (tap, click, find, confirm, toast, shoot and others) press, read and
 * search views the way a user would, and other test classes can reuse them.
 */
package com.vallalor.android.inds.client.biz.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.Interface.imp.TaskImp;
import com.vallalor.android.inds.client.biz.ui.mainpage.Activity_Main;
import com.vallalor.android.inds.client.common.activity.photodisplay.Activity_TakePhoto;
import com.vallalor.android.inds.client.common.layout.EditTextLengthed;
import com.vallalor.android.inds.client.sqlite.IndsDBHelper;
import com.vallalor.android.inds.client.sqlite.IndsDBProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.Device;

/** Jobs 7 to 9: unfinished tasks, task details (save, reopen, submit), finished tasks. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

	/**
	 * Display names of the stub server's tasks K001 and K002; the list shows K002 first until K001
	 * is marked important.
	 */
	static final String K001 = "东城便利店巡检", K002 = "西单商场回访";
	/**
	 * Set afresh by openTasks for each test, so no test depends on another's device or screens.
	 */
	Device d;
	TabActivity tabs;
	Activity_UnfinishTask list;

	@Test
	public void listRefreshesMarksImportantAndKeepsARemark() throws Exception {
		openTasks();
		assertEquals(K002, name(0));
		longPressChoose(list, list.listview_unfinishedTasks, 1, "标记为重要");
		// The assertion fails unless K001 reaches row 0 within 5000 ms.
		assertTrue(d.run(5000, () -> K001.equals(name(0))));

		list.img_showDetail.performClick();
		assertEquals(View.VISIBLE, list.vfr_taskDetail.getVisibility());
		// The flipper's current view is the detail of the list's first row, which by now is K001.
		View shown = list.vfr_taskDetail.getCurrentView();
		assertTrue(text(shown.findViewById(R.id.TextView_TaskName)).contains(K001));
		shown.findViewById(R.id.Button_Comment).performClick();
		AlertDialog remark = ShadowAlertDialog.getLatestAlertDialog();
		((EditTextLengthed) remark.findViewById(R.id.edt_comment)).edit.setText("先联系店长");
		// The positive button saves the typed remark; the short run after it lets the write land
		// before the database is read.
		remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		d.run(300, null);
		// TaskImp looks tasks up by id ("K001"), not by the displayed name.
		assertEquals("先联系店长", new TaskImp(list).getTaskById("K001").getREMARK());
		assertEquals(1, new TaskImp(list).getTaskById("K001").getISIMPORTANT());
	}

	@Test
	public void detailsAreSavedReopenedSubmittedThenFinishedAndDeleted() throws Exception {
		openTasks();
		// The form must still lay out and save correctly with an item type it does not show placed
		// first in the template.
		unshownItemFirst(list);
		Activity_TaskDetails details = openTask(K001);
		fill(details, "价签齐全", "完成巡检");
		details.layout_details.findViewById(R.id.btn_location).performClick();
		LocationManager lm = (LocationManager) details.getSystemService(Context.LOCATION_SERVICE);
		// The fix is simulated only once a listener is registered, because a fix simulated earlier
		// would reach no listener.
		assertTrue(d.run(10000, () -> !shadowOf(lm).getRequestLocationUpdateListeners().isEmpty()));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.941);
		fix.setLongitude(116.434);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		TextView where = (TextView) details.layout_details.findViewById(R.id.locationinfo);
		// The location text must name the district for the simulated coordinates before the test
		// goes on.
		assertTrue(d.run(10000, () -> text(where).contains("东城区")));
		// Adds one photo, which later shows as a gallery count of 1 and one submitted file.
		takePhoto(d, details);
		details.btn_save.performClick();
		d.run(500, null);
		assertEquals("保存成功", toast());
		details.btn_back.performClick();

		// Reopening the task must restore the saved text, result, latitude and photo.
		details = openTask(K001);
		assertEquals("价签齐全", text(find(details.layout_details, EditText.class, 1)));
		assertEquals("完成巡检", text(find(details.layout_details, EditText.class, 2)));
		assertTrue(text(details.layout_details.findViewById(R.id.txv_latitude)).contains("39.941"));
		assertEquals(1, find(details.layout_details, Gallery.class, 0).getAdapter().getCount());

		// The count is taken first so that get(before) below is the first submission made by this
		// test.
		int before = d.server.submissions().size();
		details.btn_submit.performClick();
		confirm(d);
		assertTrue(d.run(20000, () -> d.server.submissions().size() > before));
		JsonObject sent = d.server.submissions().get(before);
		assertEquals("K001", sent.getAsJsonObject("taskDown").get("id").getAsString());
		assertEquals("T001", sent.getAsJsonObject("taskDown").get("templateId").getAsString());
		assertTrue(sent.toString().contains("价签齐全") && sent.toString().contains("完成巡检"));
		assertEquals(1, sent.getAsJsonArray("files").size());
		// After a successful submit the details screen finishes and the task is stored as
		// finished.
		assertTrue(d.run(5000, details::isFinishing));
		assertEquals(1, new TaskImp(list).getTaskById("K001").getHASFINISHED());

		// Tab 1 is the finished-task list; K001 should be its only entry.
		Activity_FinishedTask finished = (Activity_FinishedTask) tab(tabs, 1);
		assertTrue(d.run(5000, () -> finished.adapter_tasklist != null && finished.adapter_tasklist.getCount() == 1));
		// Row numbering starts at 1, not 0.
		assertEquals("1", text(finished.adapter_tasklist.getView(0, null, finished.lsv_finishedtasks).findViewById(R.id.txv_index)));
		click(finished.lsv_finishedtasks, 0);
		// An item click in the finished list opens the details screen, here without the editable
		// part or the photo button.
		Activity_TaskDetails readOnly = (Activity_TaskDetails) d.nextActivity();
		assertTrue(d.run(5000, () -> readOnly.layout_details.getChildCount() > 0));
		assertEquals(View.GONE, readOnly.layout_editable.getVisibility());
		assertEquals(View.GONE, readOnly.layout_details.findViewById(R.id.btn_takephoto).getVisibility());
		// A touch on the second choice must not change the saved answer: the first choice, picked
		// by fill, stays checked.
		tap(find(readOnly.layout_details, RadioButton.class, 1));
		d.run(300, null);
		assertTrue(find(readOnly.layout_details, RadioButton.class, 0).isChecked());
		assertFalse(find(readOnly.layout_details, RadioButton.class, 1).isChecked());
		// Deleting a finished task removes it from the adapter and from the database.
		longPressChoose(finished, finished.lsv_finishedtasks, 0, "删除");
		confirm(d);
		assertEquals(0, finished.adapter_tasklist.getCount());
		assertTrue(new TaskImp(list).getFinishedTask().isEmpty());
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void requiredItemsAreRefusedWhenEmpty() throws Exception {
		openTasks();
		Activity_TaskDetails details = openTask(K001);
		// The choices' text is drawn at the size the dimension gives, on a screen of any density.
		float size = details.getResources().getDimensionPixelSize(R.dimen.template_item_textsize);
		assertEquals(size, find(details.layout_details, RadioButton.class, 0).getTextSize(), 0);
		assertEquals(size, find(details.layout_details, CheckBox.class, 0).getTextSize(), 0);
		int before = d.server.submissions().size();
		details.btn_submit.performClick();
		// With nothing filled, the first refusal names the required text item.
		assertEquals("\"巡检情况\"内容不可为空", errorShown(d));
		fill(details, "正常", "");
		details.btn_submit.performClick();
		// With the text given but no location taken, the location check is the one that refuses.
		assertEquals("您尚未执行定位任务", errorShown(d));
		details.btn_back.performClick();
		details = openTask(K002);
		details.btn_submit.performClick();
		// K002's result field is required; no refused attempt may reach the server, as the last
		// check confirms.
		assertEquals("完成情况不可为空", errorShown(d));
		assertEquals(before, d.server.submissions().size());
	}

	@Test
	public void theAlreadyFinishedReplyMarksTheTaskFinished() throws Exception {
		openTasks();
		Activity_TaskDetails details = openTask(K002);
		find(details.layout_details, EditText.class, 1).setText("已回访");
		details.btn_submit.performClick();
		confirm(d);
		// The first submit succeeds, and the task is stored as finished.
		assertTrue(d.run(20000, () -> new TaskImp(list).getTaskById("K002").getHASFINISHED() == 1));
		int sent = d.server.submissions().size();
		// The reply was lost: the task is still open here, and the server has it.
		new TaskImp(list).ChangeFinishedByTaskId("K002", 0);
		// This action string makes the unfinished list reload, so K002 shows again and the count
		// returns to 2.
		list.sendBroadcast(new Intent("BroadCase_UpadateTask"));
		assertTrue(d.run(5000, () -> list.adapter_tasklist.getCount() == 2));
		details = openTask(K002);
		details.btn_submit.performClick();
		confirm(d);
		// The second submit is answered with the server's already-finished reply; the task becomes
		// finished again and no new submission is recorded.
		assertTrue(d.run(20000, () -> "此任务已经完成,无需再次提交".equals(toast())));
		assertEquals(1, new TaskImp(list).getTaskById("K002").getHASFINISHED());
		assertEquals(sent, d.server.submissions().size());
	}

	@Test
	@Config(qualifiers = "h220dp")
	public void theListIsPaged() throws Exception {
		// Opened empty, then the refresh brought the tasks.
		openTasks();
		TextView info = (TextView) list.view_footer.getView().findViewById(R.id.txv_pageinfo);
		assertEquals(View.VISIBLE, list.view_footer.getView().getVisibility());
		assertEquals("第1页 - 共2页", text(info));
		// Opened again with the tasks already here, as after the polling service brought them.
		tabs = Robolectric.buildActivity(TabActivity_IndsTask.class).setup().get();
		list = (Activity_UnfinishTask) tab(tabs, 0);
		assertTrue(d.run(5000, () -> list.adapter_tasklist != null));
		info = (TextView) list.view_footer.getView().findViewById(R.id.txv_pageinfo);
		assertEquals(View.VISIBLE, list.view_footer.getView().getVisibility());
		assertEquals("第1页 - 共2页", text(info));
		assertEquals(1, list.adapter_tasklist.getCount());
		list.view_footer.btn_next.performClick();
		assertEquals("第2页 - 共2页", text(info));
		assertEquals(K001, name(0));
		click(list.listview_unfinishedTasks, 0);
		// A row click starts the details screen with the task id, not its name, in
		// "Intent_Task_Id".
		assertEquals("K001", shadowOf(d.app).getNextStartedActivity().getStringExtra("Intent_Task_Id"));
		list.view_footer.btn_prev.performClick();
		assertEquals(K002, name(0));
	}

	/** Signs in, taps the task tile and refreshes the unfinished tasks from the server. */
	private void openTasks() throws Exception {
		d = new Device(Device.IMSI);
		// The main screen is returned once sign-in completes, within 30000 ms.
		Activity_Main main = (Activity_Main) d.launch(30000);
		// Grid item 0 is the task tile, which starts the tab host.
		main.grid_main.performItemClick(null, 0, 0);
		tabs = (TabActivity) d.nextActivity();
		list = (Activity_UnfinishTask) tab(tabs, 0);
		list.img_refresh.performClick();
		assertTrue(d.run(20000, () -> list.pgv_tasks != null && list.pgv_tasks.getRecNum() == 2));
	}

	/**
	 * Builds the row afresh from the adapter (convertView null), so it shows the adapter's current
	 * page and order, not a stale laid-out row.
	 */
	private String name(int row) {
		return ((Activity_UnfinishTask.UnFinishedTaskViewHolder) list.adapter_tasklist.getView(row, null,
				list.listview_unfinishedTasks)).txv_name.getText().toString();
	}

	private Activity_TaskDetails openTask(String name) throws Exception {
		// Assumes the current page holds both tasks: any name other than row 0's is taken to be
		// row 1.
		int row = name(0).equals(name) ? 0 : 1;
		click(list.listview_unfinishedTasks, row);
		Activity_TaskDetails details = (Activity_TaskDetails) d.nextActivity();
		// Returns only once the template's rows are built into layout_details.
		assertTrue(d.run(10000, () -> details.layout_details.getChildCount() > 0));
		return details;
	}

	/** K001's template: text, single choice, multiple choice; then the result. */
	private static void fill(Activity_TaskDetails details, String text, String result) {
		ViewGroup rows = details.layout_details;
		find(rows, EditText.class, 1).setText(text);
		find(rows, RadioButton.class, 0).performClick();
		find(rows, CheckBox.class, 2).performClick();
		find(rows, EditText.class, 2).setText(result);
	}

	/** Puts an item of a type the forms do not show (4) first in the stored template T001. */
	public static void unshownItemFirst(Context c) throws Exception {
		IndsDBHelper db = new IndsDBHelper(c);
		// Reads the stored JSON of template T001 through the provider's URI for table
		// INDS_TEMPLATE.
		String json = db.GetStringColumnValue(IndsDBProvider.GenerateUri("INDS_TEMPLATE", "T001"), "JSON", null, null);
		// Without this marker the replace below would change nothing and the test would pass
		// untested.
		assertTrue(json.contains("\"items\":["));
		ContentValues values = new ContentValues();
		// Inserts an item with id 9 and type 4 at the front of the items array, keeping the rest
		// after it.
		values.put("JSON", json.replace("\"items\":[", "\"items\":[{\"id\":9,\"name\":\"附件\",\"type\":4,\"options\":[]},"));
		db.UpdateOnly(IndsDBProvider.GenerateUri("INDS_TEMPLATE"), values, "ID=?", new String[] { "T001" });
	}

	/** Takes a picture with the host's camera and hands it back to the details screen. */
	public static void takePhoto(Device d, Activity host) throws Exception {
		host.findViewById(R.id.btn_takephoto).performClick();
		shoot(host);
		d.run(500, null);
	}

	/** Takes a picture in the camera screen the host started, and hands its result back. */
	public static Activity_TakePhoto shoot(Activity host) throws Exception {
		// The host must already have started the camera for a result; this takes that request.
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		Activity_TakePhoto camera = Robolectric.buildActivity(Activity_TakePhoto.class, started.intent).setup().get();
		SurfaceView surface = (SurfaceView) camera.findViewById(R.id.sfv_photo);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// Every callback gets surfaceCreated, then a 320x240 size change, so the camera screen
		// sees a ready surface before the shot.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		holder.emitSurfaceChanged(0, 320, 240);
		// tap sends touch events rather than performClick, so touch handlers on the shutter button
		// also run.
		tap(camera.findViewById(R.id.btn_take));
		camera.findViewById(R.id.btn_ok).performClick();
		// Only a successful result is handed back; receiveResult delivers the camera's code and
		// data to the host's onActivityResult.
		assertEquals(Activity_TakePhoto.RESULTCODE_SUCCESS_PHOTO, shadowOf(camera).getResultCode());
		shadowOf(host).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		return camera;
	}

	/** Touches a view as a finger does. */
	public static void tap(View v) {
		// A down at time 0 and an up at 10 ms, both at point (1,1), which make a short tap.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The content activity of a TabActivity's tab, started as the tab host starts it. */
	public static Activity tab(TabActivity host, int index) throws Exception {
		// Switching tabs makes the LocalActivityManager start that tab's activity, which then
		// becomes the current one.
		host.getTabHost().setCurrentTab(index);
		return host.getLocalActivityManager().getCurrentActivity();
	}

	/** Long-presses a list row and picks an entry of its context menu. */
	public static void longPressChoose(Activity a, AdapterView<?> lv, int row, String entry) {
		// An AdapterView has no child rows until it is measured and laid out; the 320x470 box must
		// be tall enough that row is on screen.
		lv.measure(0, 0);
		lv.layout(0, 0, 320, 470);
		// getChildAt counts visible children, so row must be among the rows on screen.
		lv.showContextMenuForChild(lv.getChildAt(row));
		// Runs the posted work so the context menu dialog exists before it is read.
		shadowOf(a.getMainLooper()).idle();
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Every entry whose text equals entry is clicked; with no match nothing happens.
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (entry.equals(String.valueOf(menu.getAdapter().getItem(i))))
				menu.clickOnItem(i);
		shadowOf(a.getMainLooper()).idle();
	}

	public static void click(AdapterView<?> lv, int row) {
		// Passes a freshly built row view, the position and the adapter's item id, as a real item
		// click does.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, lv.getAdapter().getItemId(row));
	}

	/** Runs the looper and presses yes on the dialog it shows. */
	public static void confirm(Device d) throws Exception {
		// The first run lets the dialog appear; the second lets the work started by yes run.
		d.run(300, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		d.run(300, null);
	}

	public static String errorShown(Device d) throws Exception {
		d.run(300, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		// Dismissed after its message is read, so the screen can be submitted again.
		dialog.dismiss();
		return message;
	}

	/** The text of the latest toast: the app's own toast view, or a plain toast's text. */
	public static String toast() {
		android.widget.Toast t = ShadowToast.getLatestToast();
		// An app-styled toast carries its text in a view with id message; otherwise the plain
		// toast text is used.
		View message = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.message);
		return message != null ? text(message) : ShadowToast.getTextOfLatestToast();
	}

	public static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The n-th view of a class under root, depth first. */
	public static <T extends View> T find(View root, Class<T> c, int n) {
		List<T> found = new ArrayList<T>();
		collect(root, c, found);
		return found.get(n);
	}

	private static <T extends View> void collect(View v, Class<T> c, List<T> found) {
		// A parent is added before its children, and a matching ViewGroup is still searched, so
		// results follow depth-first order.
		if (c.isInstance(v))
			found.add(c.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), c, found);
	}
}
