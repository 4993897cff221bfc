package com.norlaria.snapnmove.detail;

import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The upload's multipart body, written through UploadProgressStream so that the bytes sent show as
 * progress on the upload screen.
 */
class UploadEntity extends HttpEntityWrapper {
    final UploadFragment fragment;
    final UploadTask uploadTask;

    UploadEntity(UploadFragment fragment, MultipartEntity multipart, UploadTask uploadTask) {
        super(multipart);
        this.fragment = fragment;
        this.uploadTask = uploadTask;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new UploadProgressStream(this, outstream));
    }
}
