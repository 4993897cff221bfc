// Stands in for a Universal Image Loader no-argument memory cache (shrunken c_2): the served WeakMemoryCache.
package com.d.a.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;

public class c_2 extends WeakMemoryCache {
}
