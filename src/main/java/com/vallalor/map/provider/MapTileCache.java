/*
 * Maps tile URLs to soft references to their bitmaps, so the runtime may reclaim bitmaps under
 * memory pressure. putTile2Cache empties the whole map once it holds more than 90 entries and then
 * adds the new tile. put, remove and getTileFromCache are synchronized on the cache object.
 */
package com.vallalor.map.provider;

import android.graphics.Bitmap;
import android.util.Log;

import com.vallalor.map.util.Constant;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

public class MapTileCache extends
        ConcurrentHashMap< String,SoftReference< Bitmap >>
{

        private static final long serialVersionUID = -541142277575493335L;

        public MapTileCache()
        {
                // The count passed on is only the map's initial capacity; the cap on entries is
                // the size check in putTile2Cache.
                this(Constant.CACHE_MAPTILECOUNT_DEFAULT);
        }

        public MapTileCache(int capacity)
        {
                super(capacity);
        }

        public synchronized SoftReference< Bitmap > getTileFromCache(String urlString)
        {
                return get(urlString);
        }

        public void putTile2Cache(String urlString,SoftReference< Bitmap > tile)
        {
                // Example: with 91 entries the next put clears all of them and leaves 1, while
                // with 90 entries it simply adds a 91st.
                if (this.size() > 90)
                {
                        Log.e("putTile2Cache","clear" + this.size());
                        clear();
                }
                put(urlString,tile);
        }

        @Override
        public void clear()
        {
                // Removes keys one at a time through the synchronized remove, then calls
                // super.clear for anything added meanwhile.
                for (Object s : this.keySet())
                {
                        remove(s);
                }
                super.clear();
        }

        @Override
        public synchronized SoftReference< Bitmap > put(String key,SoftReference< Bitmap > value)
        {
                return super.put(key,value);
        }

        @Override
        public synchronized SoftReference< Bitmap > remove(Object key)
        {
                return super.remove(key);
        }

}
