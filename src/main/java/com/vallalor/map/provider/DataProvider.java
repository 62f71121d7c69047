/*
 * Abstract base that routes tile status codes. callback maps each MapTileDownloader code to the
 * next step for the URL returned by buildUrl. A finished download is loaded into the cache and a
 * missing file starts a download. Failures and loaded tiles are sent to handler as a message whose
 * obj is the URL. handler and downloader are used here but set by subclasses.
 */
package com.vallalor.map.provider;

import android.os.Handler;

public abstract class DataProvider
{
        protected abstract String buildUrl();

        protected Handler handler;
        protected MapTileDownloader downloader;

        protected void getNetRes()
        {

        }

        protected void callback(int msg)
        {
                switch (msg)
                {
                case MapTileDownloader.DOWNLOAD_SUCCESS:
                        // Loading reports its own outcome, so this call leads to a further
                        // callback.
                        downloader.loadMapTile2Cache(buildUrl());
                        break;
                case MapTileDownloader.DOWNLOAD_FAILED:
					{
                        handler.sendMessage(handler.obtainMessage(msg,buildUrl()));
                    }
					break;
                case MapTileDownloader.LOAD2CACHE_SUCCESS:
					{
                        handler.sendMessage(handler.obtainMessage(msg,buildUrl()));
                    }
					break;
                case MapTileDownloader.NO_FILE_AVAILABLE:
                        downloader.startDownload(buildUrl());
                        break;
                case MapTileDownloader.CONNECT_ERROR:
				{
                        handler.sendMessage(handler.obtainMessage(msg,buildUrl()));
                    }
                    break;
                default:
                        break;
                }
        }
}
