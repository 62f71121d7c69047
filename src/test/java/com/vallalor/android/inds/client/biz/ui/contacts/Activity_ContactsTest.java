/*
 * Exercises Activity_Contacts on a Device launched from the main screen. A first refresh fills the
 * list, and a second refresh brings one more colleague from the server while background work is
 * held. The detail screen then imports a number into the phone's contacts. Holding AsyncTask work
 * lets the test step in between a task's start and its result.
 */
package com.vallalor.android.inds.client.biz.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.ui.mainpage.Activity_Main;
import com.vallalor.android.inds.client.biz.ui.task.TaskJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class Activity_ContactsTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The app's background work, held while hold(true) until runHeld, so a step can come before a task's result. */
	private static final List<Runnable> held = new ArrayList<Runnable>();

	public static void hold(boolean on) {
		// While hold(true) is on, every AsyncTask runnable is added to held instead of running;
		// passing null drops the override so tasks run normally again.
		ShadowPausedAsyncTask.overrideExecutor(on ? held::add : null);
	}

	public static void runHeld() {
		// The list is rechecked on each pass, so work queued by a running task also runs, in
		// arrival order.
		while (!held.isEmpty())
			held.remove(0).run();
	}

	/** A finger's tap on a list row. */
	public static void tapRow(ListView list, int row) {
		View child = list.getChildAt(row);
		// Aims at the vertical middle of the row, ten pixels from the left edge.
		float y = child.getTop() + child.getHeight() / 2f;
		// Down at 0 ms and up at 10 ms make a short tap rather than a long press.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, y, 0));
	}

	/**
	 * Colleagues under A-Z headers below the user's number; a refresh bringing one more keeps the list
	 * whole until its result, so a tap then opens the row; a menu pick before the detail has loaded
	 * does nothing; the detail's import adds one to the phone.
	 */
	@Test
	public void importsColleagueFromList() throws Exception {
		final Device d = new Device(Device.IMSI);
		Activity_Main main = (Activity_Main) d.launch(30000);
		main.grid_main.performItemClick(null, 6, 6);
		Activity_Contacts contacts = (Activity_Contacts) d.nextActivity();
		final ListView list = (ListView) contacts.findViewById(R.id.lsv_contacts);
		shadowOf(contacts).clickMenuItem(R.id.menuitem_refresh);
		assertTrue(d.run(30000, new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 3;
			}
		}));
		assertEquals("13300000001", text(contacts.getWindow().getDecorView(), R.id.txv_pn));
		String[] names = { "李娜", "刘洋", "张伟" };
		// A header shows only on the first name of its letter, so the second L name has none.
		String[] headers = { "L", null, "Z" };
		for (int i = 0; i < 3; i++) {
			View row = list.getChildAt(i);
			assertEquals(names[i], text(row, R.id.txv_name));
			boolean header = row.findViewById(R.id.txv_hint).getVisibility() == View.VISIBLE;
			assertEquals(headers[i], header ? text(row, R.id.txv_hint) : null);
		}

		JsonObject added = JsonParser.parseString("{id: 'W005', name: '赵敏', number: '13300000006', email: '',"
				+ " enterpriseId: 'E001', status: 1}").getAsJsonObject();
		try {
			d.server.update("outworkers", added);
			hold(true);
			shadowOf(contacts).clickMenuItem(R.id.menuitem_refresh);
			// The first runHeld runs the refresh's background work, idling delivers its result,
			// and the second runHeld runs whatever that result queued.
			runHeld();
			shadowOf(Looper.getMainLooper()).idle();
			runHeld();
			tapRow(list, 0);
			d.run(1000, null);
			assertEquals(4, list.getChildCount());
			assertEquals("赵敏", text(list.getChildAt(3), R.id.txv_name));
		} finally {
			// Setting status 2 and updating again restores the server's colleague list for later
			// tests, even if an assertion failed.
			added.addProperty("status", 2);
			d.server.update("outworkers", added);
		}

		final Activity detail = d.nextActivity();
		// This pick comes while the detail's load is still held, so it must have no effect.
		shadowOf(detail).clickMenuItem(R.id.menuitem_import);
		hold(false);
		runHeld();
		d.run(3000, new Callable<Boolean>() {
			public Boolean call() {
				return text(detail.getWindow().getDecorView(), R.id.txv_tel).length() > 0;
			}
		});
		String tel = text(detail.getWindow().getDecorView(), R.id.txv_tel);
		shadowOf(detail).clickMenuItem(R.id.menuitem_import);
		d.run(1000, null);
		assertEquals("保存成功,号码储存至\"李娜\"", TaskJobsTest.toast());
		Cursor c = detail.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME },
				Phone.NUMBER + " = ?", new String[] { tel }, null);
		assertTrue(c.moveToFirst());
		assertEquals("定位调度_李娜", c.getString(0));
	}
}
