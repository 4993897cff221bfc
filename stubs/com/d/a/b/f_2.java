// Stands in for Universal Image Loader's DisplayImageOptions.Builder (shrunken f_2); hands on to the served one.
package com.d.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class f_2 {

    final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

    public f_2 a(Bitmap.Config config) {
        builder.bitmapConfig(config);
        return this;
    }

    public f_2 a(com.d.a.b.a.e scaleType) {
        builder.imageScaleType(scaleType.type);
        return this;
    }

    /** Cache in memory. */
    public f_2 a(boolean cacheInMemory) {
        builder.cacheInMemory(cacheInMemory);
        return this;
    }

    /** Cache on disk. */
    public f_2 b(boolean cacheOnDisk) {
        builder.cacheOnDisk(cacheOnDisk);
        return this;
    }

    /** Honour the EXIF orientation. */
    public f_2 c(boolean considerExif) {
        builder.considerExifParams(considerExif);
        return this;
    }

    public f_2 a(com.d.a.b.c.b_2 displayer) {
        builder.displayer(displayer);
        return this;
    }

    public d_2 a() {
        return new d_2(builder.build());
    }
}
