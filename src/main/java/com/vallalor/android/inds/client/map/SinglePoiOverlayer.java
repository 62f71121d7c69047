/*
 * Map overlay that shows at most one place marker. setPOILocation replaces the single item and
 * calls populate, and createItem and size hand that list to the base overlay.
 */
package com.vallalor.android.inds.client.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.vallalor.map.overlay.ItemizedOverlay;
import com.vallalor.map.overlay.OverlayItem;
import com.vallalor.map.util.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class SinglePoiOverlayer extends ItemizedOverlay<OverlayItem> {
	private static final String TAG = "SinglePoiOverlayer";
	/** 地理位置点集合 **/
	private List<OverlayItem> geoList = new ArrayList<OverlayItem>();
	private Context c;

	public SinglePoiOverlayer(Drawable defaultMarker, Context c, Drawable markerA) {
		super(defaultMarker, c);
		this.c = c;
	}

	public void setPOILocation(double lat, double lng) {
		// Clearing first keeps the overlay at a single marker, whatever it showed before.
		geoList.clear();
		GeoPoint p = new GeoPoint(lat, lng);
		OverlayItem ol = new OverlayItem(p, "poi", "poi", null);
		geoList.add(ol);
		populate();// 刷新界面
	}

	@Override
	protected OverlayItem createItem(int index) {
		return geoList.get(index);
	}

	@Override
	public int size() {
		return geoList.size();

	}

	@Override
	protected boolean onTap(int index) {
		// Returning true consumes every tap on the marker without any further action.
		return true;
	}

}
