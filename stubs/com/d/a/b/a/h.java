// Stands in for Universal Image Loader's QueueProcessingType (shrunken h).
package com.d.a.b.a;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class h {

    public static final h LIFO = new h(QueueProcessingType.LIFO);

    public final QueueProcessingType type;

    h(QueueProcessingType type) {
        this.type = type;
    }
}
