// Stands in for Universal Image Loader's ImageLoader (shrunken g_2); hands on to the served UIL 1.9.5.
package com.d.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;

public class g_2 {

    static final g_2 INSTANCE = new g_2();

    final ImageLoader loader = ImageLoader.getInstance();

    public static g_2 a() {
        return INSTANCE;
    }

    public void a(h configuration) {
        loader.init(configuration.configuration);
    }

    public void a(String uri, ImageView imageView, d_2 options) {
        loader.displayImage(uri, imageView, options.options);
    }

    public com.d.a.a.a.a c() {
        return new com.d.a.a.a.a(loader.getDiskCache());
    }

    public MemoryCache b() {
        return loader.getMemoryCache();
    }
}
