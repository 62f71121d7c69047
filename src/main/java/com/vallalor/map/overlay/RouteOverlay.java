/*
 * Draws a route as a chain of green line segments between consecutive nodes, then each node's
 * marker on top. Nodes come from setNodeList, and createItem and size read that list directly. As
 * a result, drawing and touch handling follow the current list, even though the constructor's
 * populate ran over the empty initial list. Touches use ItemizedOverlay's hit test, and onTap
 * accepts every tap.
 */
package com.vallalor.map.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.vallalor.map.interf.Projection;
import com.vallalor.map.main.MapView;
import com.vallalor.map.util.GeoPoint;
import com.vallalor.map.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class RouteOverlay extends ItemizedOverlay<OverlayItem> {

        private static final String TAG = "RouteOverlay";
        private List<OverlayItem> nodeList = new ArrayList<OverlayItem>();
        private Paint paint;
        private Context context;

        public RouteOverlay(Context context) {
                // Passes a null default marker, so populate leaves items without a marker
                // unchanged.
                super(null, context);
                this.context = context;
                init();

                // Runs while nodeList is still the empty initial list, so no items are added.
                this.populate();
        }

        public void setNodeList(List<OverlayItem> nodeList) {
                // Keeps the caller's list itself, so later changes to it appear on the next draw.
                this.nodeList = nodeList;
        }

        private void init() {
                paint = new Paint();
                paint.setColor(Color.GREEN);
                paint.setStrokeWidth(5);
                // setAlpha comes after setColor because setColor also sets alpha; 200 of 255
                // leaves the line slightly see-through.
                paint.setAlpha(200);
                paint.setAntiAlias(true);
        }

        @Override
        protected OverlayItem createItem(int i) {
                return nodeList.get(i);
        }

        @Override
        public int size() {
                return nodeList.size();
        }

        @Override
        protected boolean onTap(int index) {
                return true;
        }

        @Override
        public void draw(Canvas canvas, MapView mapView) {
                Projection p = mapView.getProjection();
                canvas.save();
                // Restores the save made above before the early return, so every save is matched
                // by a restore.
                if (size() == 0) {
                        canvas.restore();
                        return;
                }
                // Stops one short of the end so each node has a next one: 4 nodes give 3 segments,
                // and a single node gives none.
                for (int i = 0; i < size() - 1; i++) {
                        GeoPoint curPoint = createItem(i).getPoint();
                        GeoPoint nextPoint = createItem(i + 1).getPoint();
                        Point curOut = p.toPixels(curPoint, null);
                        Point nextOut = p.toPixels(nextPoint, null);
                        canvas.drawLine(curOut.x, curOut.y, nextOut.x, nextOut.y, paint);
				}
				// Markers are drawn in a second pass so they lie above every line.
				for (int i = 0; i < size(); i++) {
						Drawable marker = createItem(i).getMarker();
						if (marker!=null) {
								GeoPoint curPoint = createItem(i).getPoint();
								Point curOut = p.toPixels(curPoint, null);
								Bitmap bmp = Tools.getBmpFromDrawable(marker);
		                        int pinWidth = bmp.getWidth();
		                        int pinHeight = bmp.getHeight();
								// Offsets by half the width and the full height, putting the
								// bottom centre on the node.
								canvas.drawBitmap(bmp, curOut.x - pinWidth / 2, curOut.y - pinHeight, null);
						}
				}
                canvas.restore();

        }

}
