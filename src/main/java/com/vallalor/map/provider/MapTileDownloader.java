/*
 * Fetches map tiles over HTTP into app-private files named by Tools.format(url), and loads stored
 * files into the shared MapTileCache. Each download runs on a cached thread pool, and pending
 * keeps a URL from being fetched twice. Every outcome is passed to MapTileProvider.callback as one
 * of the status codes below, and that callback picks the next step. After a download the provider
 * calls loadMapTile2Cache, and when no file is stored it calls startDownload.
 */
package com.vallalor.map.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.vallalor.map.util.Tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MapTileDownloader
{

        private static final String TAG = "MapTileDownloader";
		/**
		 * Status codes passed as msg to the provider's callback and forwarded as the message what;
		 * the values must stay distinct because callback switches on them.
		 */
		public static final int DOWNLOAD_STOPDOWLOAD = 5;
		public static final int DOWNLOAD_SUCCESS = 0;
		public static final int DOWNLOAD_FAILED = 1;
		public static final int LOAD2CACHE_SUCCESS = 2;
		public static final int NO_FILE_AVAILABLE = 3;
		public static final int CONNECT_ERROR = 4;
        private Context context;
        /**
         * Replaced by shutdown with a fresh pool, so downloads can start again afterwards.
         */
        private ExecutorService exec = Executors.newCachedThreadPool();
        /**
         * Holds URLs already requested, so repeats are ignored. After a successful download the
         * URL stays here until shutdown.
         */
        private HashSet<String> pending = new HashSet<String>();
        private MapTileCache cache;
        private MapTileProvider provider;

        public MapTileDownloader(Context context, MapTileProvider provider, MapTileCache cache)
        {
                this.context = context;
                this.provider = provider;
                this.cache = cache;
        }

        /**
         * shutdownNow interrupts running tasks and drops queued ones; pending is then cleared so
         * any URL can be requested again. Being synchronized like startDownload, it cannot
         * interleave with a new request.
         */
        public synchronized void shutdown()
        {
                if(!exec.isShutdown())
                        exec.shutdownNow();
                System.gc();
                pending.clear();
                exec = Executors.newCachedThreadPool();
        }
        
        
        /**
         * Synchronized, so the contains check and add form one step for callers; the network work
         * runs later on a pool thread.
         */
        public synchronized void startDownload(final String url)
        {
                if(pending.contains(url))
                        return;
                pending.add(url);
                exec.execute(new Runnable()
                {
                		@Override
                    public void run()
                    {
                        try {
							Log.e("url", url);
							HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
							if (conn == null) {
								provider.callback(CONNECT_ERROR,url);
								if(pending.contains(url))
	                                pending.remove(url);
								return;
							}
							// The 200 default is always replaced by getResponseCode, or the task
							// returns from the catch below.
							int responseCode=200;
							try {
								responseCode = conn.getResponseCode();
							} catch (Exception e) {
									provider.callback(CONNECT_ERROR,url);
									if(pending.contains(url))
		                                pending.remove(url);
									return;
							}
							if (responseCode==HttpURLConnection.HTTP_OK) {
								// The file name comes from Tools.format(url), the same name
								// loadMapTile2Cache opens; MODE_PRIVATE replaces any existing
								// file.
								FileOutputStream fos = context.openFileOutput(Tools.format(url), Context.MODE_PRIVATE);
								BufferedOutputStream bos = new BufferedOutputStream(fos, 1024*16);

								BufferedInputStream bis = null;
								try {
								    bis = new BufferedInputStream(conn.getInputStream(),1024*16);
								    int len;
								    byte[] buffer = new byte[1024*16];
								    // Copies in 16 KB chunks until read returns -1 at the end of
								    // the response.
								    while((len = bis.read(buffer, 0, buffer.length)) != -1){
								                bos.write(buffer, 0, len);
								    }
								    bos.flush();
								} finally {
								    // Closed also when the copy breaks off; the catch below then
								    // deletes the partial file.
								    bos.close();
								    if (bis != null)
								        bis.close();
								    fos.close();
								    conn.disconnect();
								}
								
								provider.callback(DOWNLOAD_SUCCESS, url);
							}else {
								// A non-200 reply writes no file and releases the URL, so a later
								// request tries again.
								provider.callback(CONNECT_ERROR, url);
								if(pending.contains(url))
	                                pending.remove(url);
							}
                        } catch (Exception e) {
								// Any other exception deletes what was written, reports
								// DOWNLOAD_FAILED and takes the URL out of pending, so a later
								// request fetches the tile again.
								context.deleteFile(Tools.format(url));
								if(pending.contains(url))
	                                pending.remove(url);
								// The file is deleted and the URL released before the callback, so
								// a request made in response starts fresh.
								provider.callback(DOWNLOAD_FAILED, url);
								e.printStackTrace();
							}
                        }
                });
        }

        /**
         * Runs on the calling thread. A missing or undecodable file reports NO_FILE_AVAILABLE,
         * which the provider turns into a download.
         */
        public void loadMapTile2Cache(final String url)
        {
        		// The file is looked up by the formatted name, but the cache key below is the raw
        		// URL.
        		String formatUrl = Tools.format(url);
                Log.e("formatUrl", formatUrl);
                try
                {

                        FileInputStream fis = context.openFileInput(formatUrl);
                        InputStream is = new BufferedInputStream(fis, 8192);
                        Log.e("read from file  is.available()", is.available()+"");
                        Bitmap tile = BitmapFactory.decodeStream(is);
                        is.close();
                        Log.e("read from file", (tile==null)+"");
                        // A truncated file or one that is no image counts as missing, so the
                        // tile is downloaded again.
                        if (tile == null)
                                throw new FileNotFoundException(formatUrl);
                        // Stored under the unformatted URL, the same key getMapTileFromCache looks
                        // up.
                        cache.putTile2Cache(url, new SoftReference< Bitmap >(tile));
                        provider.callback(LOAD2CACHE_SUCCESS, url);

                } catch (FileNotFoundException e)
                {
                        provider.callback(NO_FILE_AVAILABLE, url);
                        e.printStackTrace();
                } catch (IOException e)
                {
                        // Other read errors are only printed; no callback is made, so no download
                        // follows for this URL.
                        e.printStackTrace();
                }
        }

}
