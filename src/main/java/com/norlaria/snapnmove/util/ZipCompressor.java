/*
 * Writes each listed file as one entry of a new zip archive at zipPath and reports progress to the
 * upload fragment after each entry. compressFiles runs synchronously on the calling thread. An
 * IOException prints the stack trace and ends the work early.
 */
package com.norlaria.snapnmove.util;

import com.norlaria.snapnmove.detail.UploadFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the upload's files (each under its own name) into one zip, telling the fragment how many
 * files are done after each one.
 */
public class ZipCompressor {

    private final String[] files;
    private final String zipPath;
    private final UploadFragment fragment;

    public ZipCompressor(String[] files, String zipPath, UploadFragment fragment) {
        this.files = files;
        this.zipPath = zipPath;
        this.fragment = fragment;
    }

    public void compressFiles() {
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
            byte[] buffer = new byte[8192];
            for (int i = 0; i < files.length; i++) {
                FileInputStream in = new FileInputStream(files[i]);
                // Only the file name is kept, so two paths ending in the same name give a
                // duplicate entry. ZipOutputStream rejects that with a ZipException, and the loop
                // stops.
                out.putNextEntry(new ZipEntry(new File(files[i]).getName()));
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.closeEntry();
                // The count is the number of finished files, starting at 1: after the third file
                // this calls setProgress(3).
                fragment.setProgress(i + 1);
            }
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
