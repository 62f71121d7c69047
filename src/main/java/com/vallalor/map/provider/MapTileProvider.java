/*
 * Supplies map tile bitmaps to image views from a soft-reference cache, stored files and
 * downloads. handleImageView sets the cached bitmap, which is null on a miss. A miss starts a
 * chain through callback: a stored file is loaded into the cache, otherwise a download starts and
 * is loaded when it finishes. Either the loaded tile or a failure is then posted to handler with
 * the URL as obj, so the caller can ask again.
 */
package com.vallalor.map.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public class MapTileProvider
{
        private static final String TAG = "MapTileProvider";
        private Handler handler;
        private Context context;
        private MapTileCache cache;
        private MapTileDownloader downloader;

        public MapTileProvider(Context context, Handler handler)
        {
                this.handler = handler;
                cache = new MapTileCache();
                this.context = context;
                if(downloader == null)
                downloader = new MapTileDownloader(context, this, cache);
        }

        /**
         * Returns what the cache held before loading; on a miss it returns null even when
         * loadMapTile2Cache reads the stored file during this call.
         */
        private synchronized Bitmap getMapTile(String url)
        {
                Bitmap tile = getMapTileFromCache(url);
                if (tile == null)
                {
                        Log.e("tile is null", url);
                        Log.e("cache size", cache.size() + "");
                        downloader.loadMapTile2Cache(url);
                }
                return tile;
        }

        public void handleImageView(ImageView image, String url)
        {
                image.setImageBitmap(getMapTile(url));
        }

        /**
         * Null both when there is no entry and when the soft reference has been cleared.
         */
        private Bitmap getMapTileFromCache(String url)
        {
                Bitmap tile = null;
                SoftReference< Bitmap > sr = cache.getTileFromCache(url);
                if ((sr != null) && (sr.get() != null))
                        tile = sr.get();
                return tile;
        }

        /**
         * Called from the caller's thread by loadMapTile2Cache and from pool threads by downloads.
         */
        public void callback(int msg, String url)
        {
                switch (msg)
                {
                case MapTileDownloader.DOWNLOAD_SUCCESS:
                        downloader.loadMapTile2Cache(url);
                        break;
                case MapTileDownloader.DOWNLOAD_FAILED:
					{
                	  Log.e("DOWNLOAD_FAILED", url);
					  handler.sendMessage(handler.obtainMessage(msg,url));
					}
					  break;
                case MapTileDownloader.LOAD2CACHE_SUCCESS:
					{
					  handler.sendMessage(handler.obtainMessage(msg,url));
					}
					  break;
                case MapTileDownloader.NO_FILE_AVAILABLE:
                        downloader.startDownload(url);
                        break;
				case MapTileDownloader.CONNECT_ERROR:
					{
						 Log.e("CONNECT_ERROR", url);
						 handler.sendMessage(handler.obtainMessage(msg,url));
					}
					 break;
				// Stops running downloads, forgets pending URLs and empties the cache.
				case MapTileDownloader.DOWNLOAD_STOPDOWLOAD:
						downloader.shutdown();
						cache.clear();
					 break;
                default:
                        break;
                }
        }

}
