/*
 * Shows a tiled map as a ViewGroup: each `dispatchDraw` projects the view corners and the map
 * center to tile rows and columns and places one ImageView child per visible tile. It hands each
 * tile view and its URL to MapTileProvider, paints a placeholder grid under it, and then draws the
 * zoom controls, the overlays and a logo on top. Touches go to the overlays first; otherwise a
 * drag moves the shared `center` field. Zoom buttons change the shared `zoomLevel` field. Both
 * fields are saved to Preferences and read by every MapViewProjection built by `getProjection`.
 */
package com.vallalor.map.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.vallalor.map.interf.Projection;
import com.vallalor.map.overlay.MyLocationOverlay;
import com.vallalor.map.overlay.Overlay;
import com.vallalor.map.provider.MapTileDownloader;
import com.vallalor.map.provider.MapTileProvider;
import com.vallalor.map.util.Constant;
import com.vallalor.map.util.GeoPoint;
import com.vallalor.map.util.MapSourceInfo;
import com.vallalor.map.util.Preferences;
import com.vallalor.map.util.TileCoords;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class MapView extends ViewGroup
{

    private static final String TAG = "MapView";
    private Context context;
    private MapTileProvider provider;

    /**
     * Set only in `onSizeChanged`, so both are 0 until the view first gets a size; spans and tile
     * placement read them.
     */
    private int width;
    private int height;

    private ZoomControls zoomControls;
    private int zoomLevel;
    private boolean displayZoomControl;

    private MapSourceInfo mapSourceInfo;

    /**
     * Order matters: touches are offered in this order and overlays are drawn in this order, so
     * later ones paint over earlier ones.
     */
    private List<Overlay> overlays = new ArrayList<Overlay>();

    private Paint paint;

    private MyLocationOverlay myLocation;

    protected void setMyLocation(double latitude, double longtitude)
    {
        this.myLocation.setLocation(latitude, longtitude);
    }

    /**
     * Passing true appends `myLocation` to the overlay list; passing false removes one occurrence
     * of it.
     */
    protected void showMyLocation(boolean isShow)
    {
        if (isShow)
        {
            this.overlays.add(myLocation);
        }
        else
        {
            if (this.myLocation != null)
            {
                this.overlays.remove(this.myLocation);
            }
        }
    }

    public void setOverlayVisibility(Overlay overlay, boolean visibility)
    {
        overlay.setVisibility(visibility);
    }

    /**
     * Asks for a new layout pass for any message it receives; it runs on the looper of the thread
     * that builds the view.
     */
    Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            Log.e("call invalidate ", "call invalidate ");
            MapView.this.requestLayout();
            return true;
        }
    });

    /**
     * Starts at latitude 0, longitude 0 until `setMapCenter` or a drag replaces it; projections
     * read it live rather than copying it.
     */
    private GeoPoint center = new GeoPoint(0, 0);

    public MapView(Context context)
    {
        super(context);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        this.context = context;

        this.myLocation = new MyLocationOverlay(context);

        paint = new Paint();

        mapSourceInfo = new MapSourceInfo();

        // `resHandler` receives the provider's load, failure and connection messages, so it must
        // already be initialised when this line runs; it is, because field initialisers run before
        // the constructor body.
        provider = new MapTileProvider(context, resHandler);

        zoomControls = new ZoomControls(context);

        zoomLevel = Constant.DEFAULT_ZOOM;
        displayZoomControl = true;
        // The controls are a child from the start, so they sit among the tile ImageViews that
        // `dispatchDraw` skips over by type.
        this.addView(zoomControls);
        zoomControls.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // zoomOut
        zoomControls.setOnZoomOutClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The level is clamped before the button states are refreshed, so repeated taps at
                // a limit leave the level where it is and disable that button.
                setZoomLevel(zoomLevel - 1);
                checkZoomControl();

                // Sends the provider the `DOWNLOAD_STOPDOWLOAD` code with an empty argument after
                // every zoom step.
                provider.callback(MapTileDownloader.DOWNLOAD_STOPDOWLOAD, "");
            }
        });

        zoomControls.setOnZoomInClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setZoomLevel(zoomLevel + 1);
                checkZoomControl();

                provider.callback(MapTileDownloader.DOWNLOAD_STOPDOWLOAD, "");
            }
        });
        // A spec of 0 is UNSPECIFIED, so the controls take their natural size; `dispatchDraw`
        // later uses that measured size because `onLayout` never measures children.
        zoomControls.measure(0, 0);
    }

    /**
     * Sets the zoom level, clamped to the range 2 - 14.
     * @param zoomLevel
     *            the requested zoom level
     * @return true if the requested level was used unchanged, false if it was clamped
     */
    protected boolean setZoomLevel(int zoomLevel)
    {
        // For example, 1 stores 2 and returns false, and 5 stores 5 and returns true; the
        // parameter shadows the field, so the return value compares the stored level with the
        // request.
        if (zoomLevel < 2)
        {
            this.zoomLevel = 2;
        }
        else if (zoomLevel > Constant.MAP_MAXLEVEL)
        {
            this.zoomLevel = Constant.MAP_MAXLEVEL;
        }
        else
        {
            this.zoomLevel = zoomLevel;
        }

        // Every change, clamped or not, is persisted as the last zoom.
        Preferences.getInstance(context).setLastZoom(this.zoomLevel);

        return (this.zoomLevel == zoomLevel);
    }

    private void checkZoomControl()
    {
        // The same bounds as `setZoomLevel`, so a button is disabled exactly when pressing it
        // would be clamped.
        zoomControls.setIsZoomOutEnabled(zoomLevel > 2);
        zoomControls.setIsZoomInEnabled(zoomLevel < Constant.MAP_MAXLEVEL);
    }

    public void displayZoomControls(boolean takeFocus)
    {
        displayZoomControl = takeFocus;
        /**
         * removeView() and addView() are used to bring the zoom control to the
         * front; requestChildFocus gives the zoom control the focus.
         */
        removeView(zoomControls);
        addView(zoomControls);
        if (takeFocus)
        {
            requestChildFocus(zoomControls, zoomControls);
        }
    }

    /**
     * Sets whether the map allows the built-in zoom controls to be displayed.
     * 
     * @param on
     *            if true the zoom controls will be displayed; if false they are
     *            not. Default is true.
     */
    public void setBuiltInZoomControls(boolean on)
    {
        displayZoomControl = on;
        if (on)
        {
            // The controls are attached from construction on, so they are taken off first.
            removeView(zoomControls);
            addView(zoomControls);
        }
        else
        {
            removeView(zoomControls);
        }
    }

    /**
     * Each call wraps this view in a fresh controller.
     */
    public MapController getController()
    {
        return new MapController(this);
    }

    /**
     * Each call builds a projection that freezes the current zoom level but reads `center`
     * whenever it converts, so a projection kept across a zoom change uses the old scale.
     */
    public Projection getProjection()
    {
        return new MapViewProjection();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        Log.d(TAG, "onSizeChanged...");
        width = w;
        height = h;
        Log.d(TAG, "width=" + width + ",height=" + height);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Converts the top-left and bottom-right pixels and subtracts their longitudes in millionths
     * of a degree.
     */
    public int getLongitudeSpan()
    {
        Projection p = getProjection();
        GeoPoint topLeft = p.fromPixels(0, 0);
        GeoPoint bottomRight = p.fromPixels(width - 1, height - 1);
        return bottomRight.getLongitudeE6() - topLeft.getLongitudeE6();
    }

    /**
     * Top minus bottom, because pixel y grows southward in `coords2Pixel`, so the top latitude is
     * the larger one.
     */
    public int getLatitudeSpan()
    {
        Projection p = getProjection();
        GeoPoint topLeft = p.fromPixels(0, 0);
        GeoPoint bottomRight = p.fromPixels(width - 1, height - 1);
        return topLeft.getLatitudeE6() - bottomRight.getLatitudeE6();
    }

    protected void setMapCenter(GeoPoint point)
    {
        // Every call writes both coordinates to Preferences, including each ACTION_MOVE of a drag.
        this.center = point;

        Preferences.getInstance(context).setLastLatitudeE6(
                point.getLatitudeE6());
        Preferences.getInstance(context).setLastLongitudeE6(
                point.getLongitudeE6());
    }

    public GeoPoint getMapCenter()
    {
        return center;
    }

    /**
     * Returns the live list, so callers add and remove overlays by changing it directly.
     */
    public final List<Overlay> getOverlays()
    {
        return this.overlays;
    }

    /**
     * Conversions run geo point → Mercator coordinates → zoom-level pixels and back; screen
     * positions are pixel differences from the center's pixel plus half the view size.
     */
    private class MapViewProjection implements Projection
    {
        private int zoom;

        public MapViewProjection()
        {
            zoom = zoomLevel;
        }

        private Point geoPoint2Coords(GeoPoint in)
        {
            double lon = in.getLongitude();
            double lat = in.getLatitude();
            Point point = new Point();
            point.x = (int) (Constant.MAX_REGION * lon / 180.0);
            // Mercator latitude in degrees, ln(tan(45° + lat/2)) in degree units: latitude 0 gives
            // 0, and the value grows without bound toward the poles.
            double y = Math.log(Math.tan((90 + lat) * Math.PI / 360.0))
                    / (Math.PI / 180.0);
            point.y = (int) (Constant.MAX_REGION * y / 180.0);
            return point;
        }

        private Point coords2Pixel(Point in)
        {
            Point p = new Point();
            p.x = (int) ((in.x - Constant.ORIGIN_X) / Constant.GROUND_RESOLUTION[zoom]);
            // The y axis is negated, so a larger (more northern) coordinate gives a smaller pixel
            // row, which matches screen y growing downward.
            p.y = (int) ((-in.y + Constant.ORIGIN_Y) / Constant.GROUND_RESOLUTION[zoom]);
            return p;
        }

        /**
         * The first constructor argument is the row from y and the second the column from x, so
         * `getX()` is the row and `getY()` the column, as `dispatchDraw` uses them.
         */
        private TileCoords getTileCoords(Point p)
        {
            return new TileCoords((int) Math
                    .floor(p.y / Constant.TILE_SIZE),
                    (int) (Math.floor(p.x / Constant.TILE_SIZE)),
                    zoom);
        }

        private GeoPoint coords2GeoPoint(Point p)
        {
            double lon = (p.x / Constant.MAX_REGION) * 180.0;
            double lat = (p.y / Constant.MAX_REGION) * 180.0;
            // Inverse of the Mercator step in `geoPoint2Coords`: 2·atan(e^y) − π/2, converted back
            // to degrees.
            lat = 180.0 / Math.PI
                    * (2 * Math.atan(Math.exp(lat * Math.PI / 180.0)) - Math.PI / 2.0);
            return new GeoPoint(lat, lon);
        }

        private Point pixel2Coords(Point in)
        {
            Point p = new Point();
            // Inverse of `coords2Pixel`, truncated to int, so a round trip can move a point by up
            // to one coordinate unit per axis.
            p.x = (int) (in.x * Constant.GROUND_RESOLUTION[zoom] + Constant.ORIGIN_X);
            p.y = (int) (-in.y * Constant.GROUND_RESOLUTION[zoom] + Constant.ORIGIN_Y);
            return p;
        }

        @Override
        public GeoPoint fromPixels(int x, int y)
        {
            Point centerP = geoPoint2Coords(center);
            Point cp = coords2Pixel(centerP);

            // Moves from the center's pixel by the requested point's offset from the view's
            // middle; for example, (0, 0) in a 480×800 view is 240 px left of and 400 px above the
            // center.
            cp.x += x - getWidth() / 2;
            cp.y += y - getHeight() / 2;

            Point p = pixel2Coords(cp);
            return coords2GeoPoint(p);
        }

        @Override
        public Point toPixels(GeoPoint in, Point out)
        {
            if (out == null)
            {
                out = new Point();
            }

            Point p = coords2Pixel(geoPoint2Coords(in));

            Point c = coords2Pixel(geoPoint2Coords(center));

            // The point's offset from the center in level pixels, shifted so that the center lands
            // at the middle of the view.
            out.set(p.x - c.x + getWidth() / 2, p.y - c.y + getHeight() / 2);

            return out;
        }

        /**
         * Always returns 0, whatever distance is passed.
         */
        @Override
        public float meters2EquatorPixels(float at)
        {
            return 0.0f;
        }
    }

    public int getZoomLevel()
    {
        return this.zoomLevel;
    }

    // touch handling
    private float touchDownX;
    /**
     * Hold the last position handled (the DOWN position, then each MOVE position), so each MOVE
     * pans only by the distance since the previous event.
     */
    private float touchDownY;

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // The first overlay that returns true consumes the event, and the map does not pan.
        for (Overlay overlay : this.overlays)
        {
            if (overlay.onTouchEvent(ev, this))
            {
                return true;
            }
        }

        // `getAction()` is not masked, so multi-touch pointer actions carry index bits and fall to
        // `default`.
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                break;

            case MotionEvent.ACTION_UP:

                int offsetX = (int) (ev.getX() - touchDownX);
                int offsetY = (int) (ev.getY() - touchDownY);

                // The new center is the geo point under the screen middle minus the finger offset;
                // dragging 30 px right selects the point 30 px left of the middle, so the map
                // content follows the finger.
                GeoPoint newCenter = this.getProjection().fromPixels(
                        (this.width / 2) - offsetX, (this.height / 2) - offsetY);
                this.setMapCenter(newCenter);
                break;

            case MotionEvent.ACTION_MOVE:

                offsetX = (int) (ev.getX() - this.touchDownX);
                offsetY = (int) (ev.getY() - this.touchDownY);
                newCenter = this.getProjection().fromPixels(
                        (this.width / 2) - offsetX, (this.height / 2) - offsetY);
                this.setMapCenter(newCenter);

                // Resetting the anchor makes the offsets incremental; without it each MOVE would
                // add the whole drag since DOWN again.
                this.touchDownX = ev.getX();
                this.touchDownY = ev.getY();
                break;

            default:
                break;
        }
        // Consuming every event, including ACTION_DOWN, is what keeps the following MOVE and UP
        // events coming to this view.
        return true;
    }

    /**
     * Screen position of the top-left corner of the center tile, given the
     * view center's offset (cX, cY) inside that tile.
     */
    private double[] getCenterOffset(float cX, float cY)
    {
        double[] pos = new double[2];

        // The 128s cancel out, giving width/2 − cX − 0.5; for example, width 480 and cX 100 give
        // 240 + 28 = 268, then 268 − 128 − 0.5 = 139.5.
        double offX = this.width / 2 + (128.0F - cX);
        double offY = this.height / 2 + (128.0F - cY);

        pos[0] = offX - 128 - 0.5;
        pos[1] = offY - 128 - 0.5;

        return pos;
    }

    private Handler resHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Successful loads ask for a new layout pass, failures show a toast, and a connection
            // error calls `onGetNetworkState(3)`, which needs the view's context to be a
            // MapActivity or the cast fails.
            switch (msg.what)
            {
                // tile loaded into cache
                case MapTileDownloader.LOAD2CACHE_SUCCESS:
                {
                    Log.e("msg", "LOAD2CACHE_SUCCESS");
                    MapView.this.requestLayout();
                    break;
                }

                // tile download failed
                case MapTileDownloader.DOWNLOAD_FAILED:
                {
                    Toast.makeText(context, "download failed",
                            Toast.LENGTH_SHORT).show();
                    break;
                }

                // network busy
                case MapTileDownloader.CONNECT_ERROR:
                {

                    ((MapActivity) context).onGetNetworkState(3);
                    break;
                }

                default:
                {
                    break;
                }
            }

            // Falls through to the base Handler after every case.
            super.handleMessage(msg);
        }
    };

    private void drawLogo(Canvas canvas)
    {
        try
        {
            // The logo asset is opened and decoded again on every draw; if decoding returns null
            // nothing is drawn, and an IOException is only printed.
            InputStream logoStream = this.context.getAssets().open(
                    "map_logo.png");
            Bitmap bmp = BitmapFactory.decodeStream(logoStream);
            logoStream.close();
            if (bmp != null)
            {
                // Placed 15 px from the left edge and 15 px above the bottom edge.
                canvas.drawBitmap(bmp, 15, this.height - bmp.getHeight()
                        - 15, null);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private Path path;

    /**
     * Draws the placeholder grid behind a tile whose top-left corner is (x, y).
     */
    private void drawBackTable(float x, float y, Canvas canvas)
    {
        // Shifts the grid one pixel right and down inside the tile's rectangle.
        x++;
        y++;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xfff1f2f3);
        // With lines at 0, 32, … 224 (eight in each direction), the last cell runs to 255 with no
        // closing line.
        int tableWidth = 255;

        canvas.drawRect(x, y, x + tableWidth, y + tableWidth, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xff909090);

        path = new Path();

        for (int i = 0; i < 8; i++)
        {
            path.moveTo(i * 32 + x, y);
            path.lineTo(i * 32 + x, tableWidth + y);
        }
        for (int i = 0; i < 8; i++)
        {
            path.moveTo(x, i * 32 + y);
            path.lineTo(tableWidth + x, i * 32 + y);
        }

        canvas.drawPath(path, paint);
        paint.clearShadowLayer();
    }

    /**
     * Left empty on purpose: `dispatchDraw` calls `layout` on every tile and on the zoom controls
     * each frame.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {

    }

    /**
     * A pool of tile views taken off the view, reused before new ones are created.
     */
    private Stack<ImageView> extraImages = new Stack<ImageView>();

    private ImageView getImageView()
    {
        if (extraImages.isEmpty())
        {
            return new ImageView(getContext());
        }
        else
        {
            return extraImages.pop();
        }
    }

    private void removeImageViewAt(int i)
    {
        // The cast requires the child at `i` to be an ImageView; the only caller checks that
        // first.
        extraImages.push((ImageView) this.getChildAt(i));
        this.removeViewAt(i);
    }

    /**
     * The map is done with once it leaves its window, and so is the my-location blink thread.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        myLocation.thread.interrupt();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        Log.e("onDraw", "onDraw");

    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        Log.e("dispatchDraw", "dispatchDraw");
        canvas.save();
        // Clears the whole canvas to white before tiles, grid and overlays are drawn.
        canvas.drawRGB(0xff, 0xff, 0xff);

        // One projection serves the whole frame, so every tile uses the same zoom and center.
        MapViewProjection p = (MapViewProjection) getProjection();
        // The corner pixels go through geo points and back to tile indices to find the first and
        // last visible rows and columns.
        GeoPoint leftTopPoint = p.fromPixels(0, 0);
        Point leftTopCoord = p.geoPoint2Coords(leftTopPoint);
        Point leftTopPixel = p.coords2Pixel(leftTopCoord);
        TileCoords ltTileCoords = p.getTileCoords(leftTopPixel);

        GeoPoint rightBottomPoint = p.fromPixels(this.width - 1, this.height - 1);
        Point rightBottomCoords = p.geoPoint2Coords(rightBottomPoint);
        Point rightBottomPixel = p.coords2Pixel(rightBottomCoords);
        TileCoords rbTileCoord = p.getTileCoords(rightBottomPixel);

        Point centerCoord = p.geoPoint2Coords(center);
        Point centerPixel = p.coords2Pixel(centerCoord);
        TileCoords centerTileCoord = p.getTileCoords(centerPixel);

        // The center's pixel offset inside its tile; for example, with a tile size of 256, center
        // x 1000 lies in column 3 at offset 232.
        float xOff = centerPixel.x - centerTileCoord.getY() * Constant.TILE_SIZE;
        float yOff = centerPixel.y - centerTileCoord.getX() * Constant.TILE_SIZE;

        double[] pos = this.getCenterOffset(xOff, yOff);

        // A cursor over the children: each visible tile claims the next ImageView child, skipping
        // the zoom controls and any other non-image child.
        int gridIndex = 0;
        ImageView view = null;

        for (int i = ltTileCoords.getX(); i <= rbTileCoord.getX(); i++)
        {
            for (int j = ltTileCoords.getY(); j <= rbTileCoord.getY(); j++)
            {
                view = null;
                while (gridIndex < getChildCount() && view == null)
                {
                    View v = getChildAt(gridIndex++);
                    if (v instanceof ImageView)
                    {
                        view = (ImageView) v;
                    }
                }

                // When no ImageView is left, one is taken from the pool or created and appended,
                // and the cursor moves past it so it is not claimed twice.
                if (gridIndex >= getChildCount() && view == null)
                {
                    view = getImageView();
                    this.addView(view);
                    gridIndex++;
                }

                // The URL is built from row `i`, column `j` and the current zoom.
                String url = mapSourceInfo.buildTileURLString(this.context, i,
                        j, zoomLevel);
                provider.handleImageView(view, url);

                // Each tile sits a whole number of tile sizes from the center tile's top-left
                // corner in `pos`; columns move it horizontally and rows vertically.
                int left = (int) (pos[0] + (j - centerTileCoord.getY())
                        * Constant.TILE_SIZE);
                int top = (int) (pos[1] + (i - centerTileCoord.getX())
                        * Constant.TILE_SIZE);

                view.layout(left, top, left + Constant.TILE_SIZE, top
                        + Constant.TILE_SIZE);

                // Drawn on the canvas before `super.dispatchDraw` paints the children, so the grid
                // shows only where a tile view does not cover it.
                drawBackTable(left, top, canvas);
            }
        }

        // ImageViews past the cursor belong to tiles that are no longer visible; they go back to
        // the pool so the next frame can reuse them.
        for (int i = gridIndex; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            if (child instanceof ImageView)
            {
                // The next child moves into index i, so i is looked at again.
                this.removeImageViewAt(i--);
            }
        }

        if (displayZoomControl)
        {
            zoomControls.setVisibility(View.VISIBLE);
            // Moving the controls to the end of the child list draws them over the tiles; the
            // cursor loop above skips them by type wherever they are.
            bringChildToFront(zoomControls);
            zoomControls
                    .layout(this.width - zoomControls.getMeasuredWidth(),
                            this.height - zoomControls.getMeasuredHeight(),
                            this.width, this.height);
        }

        // Paints the children (tiles and controls) over the grid; overlays and the logo follow, so
        // they end up on top.
        super.dispatchDraw(canvas);

        for (Overlay overlay : overlays)
        {
            if (overlay.getVisibility())
            {
                overlay.draw(canvas, this);
            }
        }

        drawLogo(canvas);

        canvas.restore();
    }
}
