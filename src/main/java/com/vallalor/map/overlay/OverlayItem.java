/*
 * Pairs one GeoPoint with a title, a snippet and a marker drawable. Only the point and the marker
 * are read back, and only the marker can be swapped after construction.
 */
package com.vallalor.map.overlay;

import android.graphics.drawable.Drawable;

import com.vallalor.map.util.GeoPoint;

/**
 * One marked point of an ItemizedOverlay. The marker must be a BitmapDrawable, as the overlays
 * draw its bitmap.
 */
public class OverlayItem {
	private GeoPoint point;
	private String title;
	private String snippet;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet, Drawable marker) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
		this.marker = marker;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public Drawable getMarker() {
		return marker;
	}

	/**
	 * A null marker is stored as given.
	 */
	public void setMarker(Drawable marker) {
		this.marker = marker;
	}
}
