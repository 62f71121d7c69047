/*
 * Walks Activity_CustomerList from the main screen's tile. A refresh loads three customers and a
 * tapped row opens a ViewFlipper detail. The detail's buttons start the dialer, SMS and the map,
 * and import into contacts; the shown customer must also survive a return from the dialer.
 * openCustomer must run first, since it sets the device, activity and flipper fields the helpers
 * read.
 */
package com.vallalor.android.inds.client.biz.ui.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.entity.Inds_Customer;
import com.vallalor.android.inds.client.biz.ui.mainpage.Activity_Main;
import com.vallalor.android.inds.client.map.Activity_Map;
import com.vallalor.android.inds.client.biz.ui.task.TaskJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class Activity_CustomerListTest {

	private Device d;
	private Activity_CustomerList customers;
	private ViewFlipper detail;

	/**
	 * Signs in, taps the customer tile and refreshes from the server: the department's customers and
	 * the enterprise's (no department) are listed; opens the one in the row.
	 */
	private void openCustomer(int row) throws Exception {
		d = new Device(Device.IMSI);
		Activity_Main main = (Activity_Main) d.launch(30000);
		main.grid_main.performItemClick(null, 7, 7);
		customers = (Activity_CustomerList) d.nextActivity();
		final ListView list = (ListView) customers.findViewById(R.id.lsv_customers);
		shadowOf(customers).clickMenuItem(R.id.menuitem_refresh);
		// Waits up to 30 seconds for the adapter to hold more than one entry.
		assertTrue(d.run(30000, new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 1;
			}
		}));
		String[] names = { "东城便利店", "西单商场", "总部大客户" };
		// The adapter holds one entry beyond the three named customers.
		assertEquals(names.length + 1, list.getAdapter().getCount());
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], ((Inds_Customer) list.getAdapter().getItem(i)).getNAME());
		shadowOf(list).performItemClick(row);
		detail = (ViewFlipper) customers.findViewById(R.id.vfr_customerDetail);
	}

	private String shown(int id) {
		// Reads from the flipper's current page, so after a fling it reports the newly shown
		// customer.
		return ((TextView) detail.getCurrentView().findViewById(id)).getText().toString();
	}

	private Intent click(int id) {
		detail.getCurrentView().findViewById(id).performClick();
		// Returns the next activity intent started through the application, or null if the click
		// started none.
		return shadowOf(d.app).getNextStartedActivity();
	}

	/** Detail of the tapped customer; a left fling shows the next; call, SMS and map hand on the customer. */
	@Test
	public void showsDetailFlingsAndHandsOn() throws Exception {
		openCustomer(0);
		assertEquals(View.VISIBLE, detail.getVisibility());
		assertEquals("东城便利店", shown(R.id.txv_name));
		String tel = shown(R.id.txv_tel);
		assertEquals("tel:" + tel, click(R.id.btn_tel).getData().toString());
		assertEquals("smsto:" + tel, click(R.id.btn_msg).getData().toString());
		Intent map = click(R.id.btn_viewmap);
		assertEquals(Activity_Map.class.getName(), map.getComponent().getClassName());
		// Compared within 1e-9 because the latitude travels as a double extra.
		assertEquals(39.9405, map.getDoubleExtra("INTENT_MAP_LATITUDE", 0), 1e-9);

		flingLeft();
		assertEquals("西单商场", shown(R.id.txv_name));
	}

	private void flingLeft() {
		long t = SystemClock.uptimeMillis();
		// Events go to the page's slv_main view, not to the flipper itself.
		View page = detail.getCurrentView().findViewById(R.id.slv_main);
		// x falls from 300 to 100 over 100 ms at a fixed y, a 200-pixel swipe to the left.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 100, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/** Back from the dialer, the detail still shows the customer tapped, or the one flung to. */
	@Test
	public void aReturnFromTheDialerKeepsTheCustomerShown() throws Exception {
		openCustomer(1);
		String[] names = { "西单商场", "总部大客户" };
		for (int i = 0; i < names.length; i++) {
			// Only the second customer is reached by a fling, so both the tapped case and the
			// flung-to case are checked.
			if (i > 0)
				flingLeft();
			assertEquals(names[i], shown(R.id.txv_name));
			click(R.id.btn_tel);
			// Calling onStart directly plays the activity coming back from the dialer.
			ReflectionHelpers.callInstanceMethod(customers, "onStart");
			d.run(1000, null);
			assertEquals(names[i], shown(R.id.txv_name));
		}
	}

	/** Import adds the customer to the phone's contacts; a second import finds the number there. */
	@Test
	public void importsIntoContactsOnce() throws Exception {
		openCustomer(0);
		String tel = shown(R.id.txv_tel);
		String[] toasts = { "保存成功", "当前号码已经存在于手机通讯录中,对应名称\"东城便利店_陈先生\",无需再次导入" };
		for (int i = 0; i < 2; i++) {
			detail.getCurrentView().findViewById(R.id.btn_import).performClick();
			d.run(1000, null);
			// Each import asks for confirmation; pressing the positive button carries it out.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			d.run(1000, null);
			// The first import saves; the second finds the number already stored under the
			// customer and contact name.
			assertEquals(toasts[i], TaskJobsTest.toast());
		}
		Cursor c = customers.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME },
				Phone.NUMBER + " = ?", new String[] { tel }, null);
		// Exactly one contact row holds the number, so the second import added nothing.
		assertEquals(1, c.getCount());
	}
}
