package com.norlaria.snapnmove.detail;

import java.io.FilterOutputStream;
import java.io.OutputStream;

/**
 * Base of UploadProgressStream: the output stream of one UploadEntity.
 */
class UploadOutputStream extends FilterOutputStream {
    final UploadEntity entity;

    UploadOutputStream(UploadEntity entity, OutputStream out) {
        super(out);
        this.entity = entity;
    }
}
