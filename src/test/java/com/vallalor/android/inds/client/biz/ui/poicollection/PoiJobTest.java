/*
 * Collects a POI from the fifth tile: the new button opens the form, a title is typed, the layers
 * are loaded from the server, a position is taken through the relocation dialog with simulated
 * fixes, and the POI is saved and uploaded. The first test then checks the JSON the server
 * received, the list's submitted icon, the read-only screen and the map intent. Other tests cover
 * the flag a network fix sets, the refusal messages for incomplete or duplicate POIs, and the
 * list's nine-row pages and confirmed delete. The helpers poll the latest toast through
 * TaskJobsTest.toast and stop as soon as the expected text appears.
 */
package com.vallalor.android.inds.client.biz.ui.poicollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.Interface.imp.PoiImp;
import com.vallalor.android.inds.client.biz.entity.Inds_Poi;
import com.vallalor.android.inds.client.biz.ui.contacts.Activity_ContactsTest;
import com.vallalor.android.inds.client.biz.ui.mainpage.Activity_Main;
import com.vallalor.android.inds.client.common.layout.EditTextLengthed;
import com.vallalor.android.inds.client.map.Activity_Map;
import com.vallalor.android.inds.client.biz.ui.task.TaskJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

import standin.Device;

/** Job 16: a POI collected from the main screen's tile, uploaded, then listed and shown read-only. */
@RunWith(RobolectricTestRunner.class)
public class PoiJobTest {

	/** The text field of a form row: 0 title, 1 description. */
	private static EditText field(Activity poi, int row) {
		// The form row is a child of the POI layout. Its last child is an EditTextLengthed, whose
		// edit field holds the text.
		ViewGroup line = (ViewGroup) ((ViewGroup) poi.findViewById(R.id.linearLayout_poi)).getChildAt(row);
		return ((EditTextLengthed) line.getChildAt(line.getChildCount() - 1)).edit;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(TaskJobsTest.toast());
			}
		};
	}

	/** Taps the POI tile's new button, names the POI and loads the server's layers. */
	private static Activity_PoiCollection newPoi(Device d, Activity_Main main, String title) throws Exception {
		main.grid_main.performItemClick(null, 4, 4);
		d.nextActivity().findViewById(R.id.img_poi_new).performClick();
		final Activity_PoiCollection poi = (Activity_PoiCollection) d.nextActivity();
		field(poi, 0).setText(title);
		poi.findViewById(R.id.button_poi_refreshlayer).performClick();
		// The wait for two layers is not asserted; a shortfall shows up later in the layer checks.
		d.run(15000, new Callable<Boolean>() {
			public Boolean call() {
				return poi.layers.size() == 2;
			}
		});
		return poi;
	}

	/** Locates from the relocation dialog (allowing the network for a network fix) until the provider's fix arrives. */
	private static void locate(Device d, Activity_PoiCollection poi, final String provider, final double altitude) throws Exception {
		final LocationManager lm = (LocationManager) d.app.getSystemService(Context.LOCATION_SERVICE);
		// Only the requested provider is enabled, so the fix can come from that provider alone.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, provider.equals(LocationManager.GPS_PROVIDER));
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, provider.equals(LocationManager.NETWORK_PROVIDER));
		poi.findViewById(R.id.btn_poi_location).performClick();
		AlertDialog relocate = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's first checkbox is ticked only for a network fix, which allows the network
		// provider to be used.
		TaskJobsTest.find(relocate.getWindow().getDecorView(), CheckBox.class, 0)
				.setChecked(provider.equals(LocationManager.NETWORK_PROVIDER));
		relocate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(d.run(15000, new Callable<Boolean>() {
			public Boolean call() {
				// A new fix with the current time is sent on every poll, so a fix that arrives
				// before the screen starts listening is followed by others. Sending stops when the
				// done message appears.
				Location fix = new Location(provider);
				fix.setLatitude(39.9087);
				fix.setLongitude(116.3975);
				fix.setAltitude(altitude);
				fix.setTime(System.currentTimeMillis());
				shadowOf(lm).simulateLocation(fix);
				return "定位完成".equals(TaskJobsTest.toast());
			}
		}));
	}

	/** Saves, uploads and returns what the server received. */
	private static JsonObject saveAndUpload(Device d, final Activity_PoiCollection poi) throws Exception {
		poi.findViewById(R.id.btn_poi_save).performClick();
		// Saving must show its success message within 3 s.
		assertTrue(d.run(3000, toast("保存成功")));
		poi.findViewById(R.id.btn_poi_finish).performClick();
		// The upload's message is awaited without an assertion. Finishing the screen, asserted
		// below, is the check that counts.
		d.run(15000, toast("上传成功"));
		d.run(2000, new Callable<Boolean>() {
			public Boolean call() {
				return poi.isFinishing();
			}
		});
		assertTrue(poi.isFinishing());
		List<JsonObject> pois = d.server.pois();
		// The last POI the server holds is taken as this upload.
		return pois.get(pois.size() - 1);
	}

	@Test
	public void aPoiIsSavedWithServerLayersLocatedUploadedAndShownReadOnly() throws Exception {
		Device d = new Device(Device.IMSI);
		Activity_Main main = (Activity_Main) d.launch(30000);
		Activity_PoiCollection poi = newPoi(d, main, "东门 A&B 100%");
		field(poi, 1).setText("卸货 入口");
		// The first layer loaded is selected by default and shown by name.
		assertEquals("营业网点", ((TextView) ((AdapterView<?>) poi.findViewById(R.id.spinner_poi_layers)).getSelectedView()).getText());

		locate(d, poi, LocationManager.GPS_PROVIDER, 43.5);
		// The fixed coordinates and altitude appear as sent.
		assertEquals("39.9087", text(poi, R.id.txv_poi_latitude));
		assertEquals("116.3975", text(poi, R.id.txv_poi_longitude));
		assertEquals("43.5", text(poi, R.id.txv_poi_altitude));
		JsonObject sent = saveAndUpload(d, poi);
		assertEquals("东门 A&B 100%", sent.get("title").getAsString());
		assertEquals("卸货 入口", sent.get("describe").getAsString());
		// The selected layer is sent by its id, 1.
		assertEquals(1, sent.get("layerid").getAsInt());
		assertEquals(39.9087, sent.get("latitude").getAsDouble(), 1e-9);
		assertEquals(43.5, sent.get("altitude").getAsDouble(), 1e-9);
		// A GPS fix is sent with correct 0. A network fix gives 1, as the next test checks.
		assertEquals(0, sent.get("correct").getAsInt());

		main.grid_main.performItemClick(null, 4, 4);
		final Activity_PoiShowList list = (Activity_PoiShowList) d.nextActivity();
		d.run(5000, new Callable<Boolean>() {
			public Boolean call() {
				return list.poiAdapter != null;
			}
		});
		View row = list.poiAdapter.getView(0, null, list.listview_Poi);
		// The submitted icon is compared by the resource id it was created from.
		assertEquals(R.drawable.icon_poi_submited,
				shadowOf(((ImageView) row.findViewById(R.id.iv_poi_checkbox)).getDrawable()).getCreatedFromResId());
		list.listview_Poi.performItemClick(row, 0, 0);
		Activity readonly = d.nextActivity();
		assertTrue(readonly instanceof Activity_PoiCollectionReadonly);
		assertEquals("东门 A&B 100%", text(readonly, R.id.text_poireadonlytitle));
		assertEquals("卸货 入口", text(readonly, R.id.text_poireadonlydes));
		assertEquals("营业网点", text(readonly, R.id.text_poireadonlylayer));
		readonly.findViewById(R.id.btn_locationview).performClick();
		Intent map = shadowOf(d.app).getNextStartedActivity();
		assertEquals(Activity_Map.class.getName(), map.getComponent().getClassName());
		// The read-only screen's map button passes the stored latitude to the map screen.
		assertEquals(39.9087, map.getDoubleExtra("INTENT_MAP_LATITUDE", 0), 1e-9);
	}

	/** A new POI located by the network is uploaded as corrected. */
	@Test
	public void aNetworkFixIsUploadedAsCorrected() throws Exception {
		Device d = new Device(Device.IMSI);
		Activity_PoiCollection poi = newPoi(d, (Activity_Main) d.launch(30000), "西门");
		locate(d, poi, LocationManager.NETWORK_PROVIDER, 0);
		assertEquals(1, saveAndUpload(d, poi).get("correct").getAsInt());
	}

	@Test
	public void collectRefusesNoTitleADuplicateNoPositionNoLayersAndOffersSettingsWithoutLocation() throws Exception {
		Device d = new Device(Device.IMSI);
		// A screen built directly has no layers loaded, so the checks run in order: no title on
		// save, then no position on finish, then no layers once a position is set.
		Activity_PoiCollection poi = Robolectric.buildActivity(Activity_PoiCollection.class).setup().get();
		poi.findViewById(R.id.btn_poi_save).performClick();
		assertTrue(d.run(3000, toast("名称不能为空，请修改")));
		field(poi, 0).setText("仓库一号");
		poi.findViewById(R.id.btn_poi_finish).performClick();
		assertTrue(d.run(3000, toast("无法上传没有位置信息的POI点，请定位后重新上传")));
		poi.setLatitude(39.9);
		poi.setLongitude(116.4);
		poi.findViewById(R.id.btn_poi_finish).performClick();
		assertTrue(d.run(3000, toast("无图层，请刷新后重试")));
		// None of the refused attempts reached the server.
		assertEquals(0, d.server.pois().size());

		LocationManager lm = (LocationManager) d.app.getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, the location button offers the system's location settings
		// instead of locating.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		poi.findViewById(R.id.btn_poi_location).performClick();
		AlertDialog noLocation = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("定位能力未打开", shadowOf(noLocation).getTitle());
		noLocation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		d.run(500, null);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(poi).getNextStartedActivity().getAction());

		// A second screen with the same title is refused on save, so the title from the first
		// screen is already on record.
		Activity_PoiCollection other = Robolectric.buildActivity(Activity_PoiCollection.class).setup().get();
		field(other, 0).setText("仓库一号");
		other.findViewById(R.id.btn_poi_save).performClick();
		assertTrue(d.run(3000, toast("名称已存在,请修改")));
	}

	/** The list pages nine at a time, keeps its rows while a return reloads it, and deletes after confirming. */
	@Test
	public void theListPagesNineAtATimeAndDeletesAfterConfirming() throws Exception {
		Device d = new Device(Device.IMSI);
		PoiImp pois = new PoiImp(d.app);
		// Ten POIs, with ids P0 to P9, go straight into the local store, one more than a page
		// holds.
		for (int i = 0; i < 10; i++) {
			Inds_Poi p = new Inds_Poi();
			p.setID("P" + i);
			p.setTITLE("点" + i);
			p.setDESCRIBE("");
			p.setLAYERS("仓库");
			pois.insertPoi(p);
		}
		final Activity_PoiShowList list = Robolectric.buildActivity(Activity_PoiShowList.class).setup().get();
		d.run(5000, new Callable<Boolean>() {
			public Boolean call() {
				return list.poiAdapter != null;
			}
		});
		TextView footer = (TextView) list.findViewById(R.id.loadtext);
		// The first page holds nine, and the footer offers more.
		assertEquals(9, list.poiAdapter.getCount());
		assertEquals("显示更多", footer.getText().toString());
		// A return from a POI reloads the first page; taps before its result find the rows shown.
		Activity_ContactsTest.hold(true);
		ReflectionHelpers.callInstanceMethod(list, "onStart");
		Activity_ContactsTest.tapRow(list.listview_Poi, 1);
		Activity_ContactsTest.runHeld();
		Activity_ContactsTest.tapRow(list.listview_Poi, 2);
		Activity_ContactsTest.hold(false);
		d.run(1000, null);
		// Reloading the first page keeps nine rows.
		assertEquals(9, list.poiAdapter.getCount());
		((View) footer.getParent()).performClick();
		// The footer's parent loads the tenth POI, and the footer then says the list has reached
		// its end.
		assertEquals(10, list.poiAdapter.getCount());
		assertEquals("已到最后一条记录", footer.getText().toString());

		// A RoboMenuItem with the delete id and menu info for position 0 stands in for what a
		// long-press on the first row would supply.
		list.onContextItemSelected(new RoboMenuItem(list.ContextMenu_Delete) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		d.run(1000, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		d.run(500, null);
		// After confirming, both the store and the list hold nine.
		assertEquals(9, pois.getCount());
		assertEquals(9, list.poiAdapter.getCount());
	}
}
