// Stands in for Universal Image Loader's DiskCache as the image loader hands it out: a(uri) = get(uri).
package com.d.a.a.a;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

import java.io.File;

public class a {

    final DiskCache cache;

    public a(DiskCache cache) {
        this.cache = cache;
    }

    public File a(String imageUri) {
        return cache.get(imageUri);
    }
}
