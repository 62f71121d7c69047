/*
 * Lets a gesture detector watch touches on a ScrollView without consuming them.
 */
package com.vallalor.android.inds.client.common.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that also shows every touch to a gesture detector, so an outer ViewFlipper can
 * flip on horizontal flings while this view still scrolls vertically.
 */
public class NoConflictScrollView extends ScrollView {
	private GestureDetector gestureDetector;

	public NoConflictScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			// Runs before the scroll view or its children see the event; the detector's return
			// value is ignored, so vertical scrolling is never blocked.
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
