/*
 * Keeps a list of map items, each with a geographic point and an optional drawable marker. It
 * draws each marker as a bitmap with its bottom centre on the item's pixel position, and hit-tests
 * touches against those marker rectangles. A subclass supplies items through createItem and size,
 * and populate copies them into the list, giving any item without a marker the default one. On a
 * touch-down, onTouchEvent scans the items from last to first and stores each marker's size in
 * pinWidth and pinHeight. onSnapToItem then tests the touch against the rectangle built from those
 * sizes, so the topmost drawn item that is hit receives onTap.
 */
package com.vallalor.map.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.vallalor.map.interf.Projection;
import com.vallalor.map.main.MapView;
import com.vallalor.map.util.GeoPoint;
import com.vallalor.map.util.Tools;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay< Item extends OverlayItem > extends
                Overlay implements Overlay.Snappable
{
        private static final String TAG = "ItemizedOverlay";
        /**
         * Filled only by populate and read by getItem; draw uses it just to return early while it
         * is empty, and otherwise works through createItem and size.
         */
        private List< Item > itemList = new ArrayList< Item >();
        private Drawable marker = null;
        /**
         * Set by onTouchEvent for the marker being tested and read by area, carrying that marker's
         * size from one call to the other.
         */
        private int pinHeight;
        private int pinWidth;
        /**
         * Touch-down position in view pixels, kept from ACTION_DOWN for the hit test.
         */
        private float touchDownX;
        private float touchDownY;
        private Context context;

        public ItemizedOverlay(Drawable defaultMarker, Context context)
        {
                marker = defaultMarker;
                this.context = context;
        }

        protected abstract Item createItem(int i);

        public abstract int size();

        /**
         * Calls createItem once per index; the list is never cleared, so a second call appends
         * every item again.
         */
        protected final void populate()
        {
                for (int i = 0; i < size(); i++)
                {
                        Item item = createItem(i);
                        if (item.getMarker() == null)
                        {
                                item.setMarker(marker);
                        }
                        itemList.add(item);
                }
        }

        public final Item getItem(int i)
        {
                return itemList.get(i);
        }

        /**
         * Receives the index of the item that was hit; onTouchEvent ignores the returned value.
         */
        protected boolean onTap(int index)
        {
                return false;
        }

        @Override
        public void draw(Canvas canvas, MapView mapView)
        {
                Projection p = mapView.getProjection();
                // Returns without drawing when populate has added no items.
                if (itemList.size() == 0)
                {
                        return;
                }
                GeoPoint point = null;
                Point out = null;
                for (int i = 0; i < size(); i++)
                {
                        point = createItem(i).getPoint();
                        out = p.toPixels(point,null);
						Drawable marker = createItem(i).getMarker();
						if (marker!=null) {
							// The bitmap is drawn at its own pixel size, so that size is the offset.
							Bitmap bmp = Tools.getBmpFromDrawable(marker);
	                        int pinWidth = bmp.getWidth();
	                        int pinHeight = bmp.getHeight();
	                        // Offsetting by half the width and the full height puts the bottom
	                        // centre on the point. Example: a 40x60 px marker at (100,200) has its
	                        // top-left corner at (80,140).
	                        canvas.drawBitmap(bmp, out.x - pinWidth / 2, out.y - pinHeight, null);
						}
				}
        }

        @Override
        protected boolean onKeyDown(int keyCode,KeyEvent event,MapView mapView)
        {
                return super.onKeyDown(keyCode, event, mapView);
        }
        
        @Override
        protected boolean onKeyUp(int keyCode, KeyEvent event,MapView mapView) 
        {
                return super.onKeyUp(keyCode, event, mapView);
        }
        
        @Override
        public boolean onSnapToItem(int x,int y,Point snapPoint,MapView mapView)
        {
                // snapPoint is the item's pixel position; the result is meaningful only after
                // onTouchEvent has set pinWidth and pinHeight for that item's marker.
                return area(snapPoint.x,snapPoint.y).contains(x,y);
        }

        // the area of img
        private Rect area(int snapx,int snapy)
        {
                // Example: snap point (100,200) with a 40x60 marker gives Rect(80,140,120,200);
                // Rect.contains counts the left and top edges but not the right and bottom.
                return new Rect(snapx - pinWidth/2,snapy - pinHeight,snapx + pinWidth/2,snapy);
        }
        

        @Override
        public boolean onTouchEvent(MotionEvent event,MapView mapView)
        {
                switch (event.getAction())
                {
                // Only ACTION_DOWN is handled; every other action falls through to return false.
                case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        Projection projection = mapView.getProjection();
                        GeoPoint itemGPoint = null;
                        Point itemPoint = null;
                        Drawable marker = null;
                        // Later items are drawn over earlier ones, so scanning backwards tests the
                        // topmost marker first.
                        for (int i = size() - 1; i >= 0; i--)
                        {
                                Item item = createItem(i);
                                itemGPoint = item.getPoint();
                                itemPoint = projection.toPixels(itemGPoint,null);
                                marker = item.getMarker();
                                // An item without a marker has no rectangle and can never be hit.
                                if (marker==null)
                                {
                                        continue;
                                }
                                pinWidth = Tools.getBmpFromDrawable(marker).getWidth();
                                pinHeight = Tools.getBmpFromDrawable(marker).getHeight();
                                if (onSnapToItem((int)touchDownX,(int)touchDownY,itemPoint,mapView))
                                {
                                        // The break ensures only the first hit item gets onTap,
                                        // even where markers overlap.
                                        onTap(i);
                                        break;
                                }
                        }
                        break;
                }
                // Returns false even after a hit, so this method never reports the event as
                // handled.
                return false;
        }
        @Override
        protected boolean onTrackballEvent(MotionEvent event,MapView mapView)
        {
                return super.onTrackballEvent(event, mapView);
        }       
}
