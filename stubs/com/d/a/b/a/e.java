// Stands in for Universal Image Loader's ImageScaleType (shrunken e).
package com.d.a.b.a;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class e {

    public static final e IN_SAMPLE_INT = new e(ImageScaleType.IN_SAMPLE_INT);

    public final ImageScaleType type;

    e(ImageScaleType type) {
        this.type = type;
    }
}
