/*
 * Draws a blinking marker at a single location. The constructor loads a light and a dark bitmap
 * from the app assets, makes the light one current and starts a thread that swaps the current
 * bitmap every 800 ms. draw paints whichever bitmap is current at the location's pixel position,
 * and draws nothing until setLocation has been called.
 */
package com.vallalor.map.overlay;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

import com.vallalor.map.interf.Projection;
import com.vallalor.map.main.MapView;
import com.vallalor.map.util.GeoPoint;

import java.io.IOException;

public class MyLocationOverlay extends Overlay
{
        /**
         * Null until setLocation runs; draw skips drawing while it is null.
         */
        private GeoPoint geoPoint;
        private Bitmap locationLight;
        private Bitmap locationDark;
        private Bitmap curBmp;
        private Paint paint;

        /**
         * Swaps curBmp between the two bitmaps every 800 ms, which makes the marker blink. It
         * loops until interrupted, and the constructor starts it. MapView interrupts it when the
         * map leaves its window.
         */
        public Thread thread = new Thread(new Runnable()
        {

                @Override
                public void run()
                {
                        try
                        {
                                while (true)
                                {
                                        Thread.sleep(800);
                                        // Compares references, so curBmp alternates between the
                                        // two loaded objects; the field is written here and read
                                        // by draw on another thread.
                                        curBmp = (curBmp == locationLight) ? locationDark
                                                        : locationLight;
                                }
                        } catch (InterruptedException e)
                        {
                                e.printStackTrace();
                        }
                }

        });

        public MyLocationOverlay(Context c)
        {
                AssetManager asset = c.getAssets();
                // If an asset cannot be opened, the trace is printed and construction goes on with
                // that bitmap left null.
                try
                {
                        locationLight = BitmapFactory.decodeStream(asset.open("location_light.png"));
                        locationDark = BitmapFactory.decodeStream(asset.open("location_dark.png"));
                } catch (IOException e)
                {
                        e.printStackTrace();
                }
                paint = new Paint();
                paint.setAntiAlias(true);
                // Starts with the light bitmap so draw has one before the first swap, 800 ms after
                // the thread starts.
                curBmp = locationLight;
                thread.start();
        }

        public void setLocation(Location location)
        {
                geoPoint = new GeoPoint(location.getLatitude(),location.getLongitude());
        }

        public void setLocation(double latitude,double longtitude)
        {
                geoPoint = new GeoPoint(latitude,longtitude);
        }

        @Override
        public void draw(Canvas canvas,MapView mapView)
        {
                if (geoPoint != null)
                {
                        Projection p = mapView.getProjection();
                        Point point = p.toPixels(geoPoint,null);
                        // The bitmap's top-left corner sits on the point, unlike the bottom-centre
                        // anchoring used by ItemizedOverlay.
                        canvas.drawBitmap(curBmp,point.x,point.y,paint);

                }
        }
}
