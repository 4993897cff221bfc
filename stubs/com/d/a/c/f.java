// Stands in for Universal Image Loader's MemoryCacheUtils (shrunken f): a(uri, cache) = removeFromCache.
package com.d.a.c;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class f {

    public static void a(String imageUri, MemoryCache memoryCache) {
        MemoryCacheUtils.removeFromCache(imageUri, memoryCache);
    }
}
