/*
 * Base for layers drawn over the map. Subclasses must implement draw and may override the key,
 * tap, touch and trackball hooks, each of which returns false unless overridden. A visibility
 * flag, true at start, is stored here for callers to read. Snappable lets an overlay report
 * whether a screen point hits an item at a given pixel position.
 */
package com.vallalor.map.overlay;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.vallalor.map.main.MapView;
import com.vallalor.map.util.GeoPoint;

public abstract class Overlay {

        public interface Snappable {
                boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView);
        }

        /**
         * Starts true; nothing in this class reads it, so draw is not skipped here when it is
         * false.
         */
        private boolean isVisible = true;

        public abstract void draw(Canvas canvas, MapView mapView);

        public void setVisibility(boolean is) {
                this.isVisible = is;
        }

        public boolean getVisibility() {
                return isVisible;
        }

        protected boolean onKeyDown(int keyCode, KeyEvent event, MapView mapView) {
                return false;
        }

        protected boolean onKeyUp(int keyCode, KeyEvent event, MapView mapView) {
                return false;
        }

        protected boolean onTap(GeoPoint p, MapView mapView) {
                return false;
        }

        public boolean onTouchEvent(MotionEvent event, MapView mapView) {
                return false;
        }

        protected boolean onTrackballEvent(MotionEvent event, MapView mapView) {
                return false;
        }

}
