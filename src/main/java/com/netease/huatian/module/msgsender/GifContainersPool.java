/*
 * Keeps one process-wide pool of decoded GIF containers, keyed by raw resource id. getInstance
 * creates the pool on first use, and that step also sizes and initialises MemoryCache.
 * getGifContainer then returns a cached container or decodes the raw resource again. Containers
 * are held only through soft references, so the garbage collector may drop them under memory
 * pressure, and the next request re-reads them.
 */
package com.netease.huatian.module.msgsender;

import android.content.Context;

import com.netease.huatian.common.cache.CacheUtils;
import com.netease.huatian.common.cache.MemoryCache;
import com.netease.huatian.common.log.L;
import com.netease.huatian.utils.GifContainer;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class GifContainersPool {
    
	private static Context appContext;
	private static GifContainersPool instance;
	// 保存资源ID与生成sgif的映射
	private static Map<Integer, SoftReference<GifContainer>> containers;

    private GifContainersPool(Context c) {
    	@SuppressWarnings("unused")
		Map<String, SoftReference<GifContainer>> unUseContainers 
			= new HashMap<String, SoftReference<GifContainer>>();
    	appContext = c.getApplicationContext();
    	
    	// An eighth of the memory class in bytes: a memory class of 64 gives 64 * 1024 * 1024 / 8
    	// = 8388608.
    	int memoryThreshold =  CacheUtils.getMemoryClass(c) * 1024 * 1024 / 8;
    	MemoryCache.init(c, memoryThreshold);
    	containers = new HashMap<Integer, SoftReference<GifContainer>>();
    	@SuppressWarnings("unused")
		Map<String, GifPlayTask> tasks = new HashMap<String, GifPlayTask>();
    }

    private GifContainer loadContainer(int resId) {
        GifContainer container = null;
        // A missing entry and a cleared soft reference both fall through to a fresh decode, which
        // replaces the map entry.
        SoftReference<GifContainer> ref = containers.get(resId);
        if(ref != null){
        	container = ref.get();
        }

        if(container == null){
        	L.log(this, "new GifContainer ResId: " + resId);
	    	container = new GifContainer(String.valueOf(resId));
	    	InputStream in = appContext.getResources().openRawResource(resId);
	    	container.read(in);

	        ref = new SoftReference<GifContainer>(container);
	        containers.put(resId, ref);
        }

        return container;
    }

    /**
     * Static synchronized, so concurrent first calls build only one instance; the context of any
     * later call is ignored.
     */
    public synchronized static GifContainersPool getInstance(Context context){
    	if(instance == null) {
    		instance = new GifContainersPool(context);
    	}
    	
    	return instance;
    }

    public synchronized GifContainer getGifContainer(int resId){
    	L.log(this, "getGifContainer ResId: " + resId);
    	return loadContainer(resId);
    }

}
