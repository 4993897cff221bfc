/*
 * Zips two small files from a temporary folder with ZipCompressor, then checks the progress it
 * reports to an UploadFragment and the archive it writes.
 */
package com.norlaria.snapnmove.util;

import static org.junit.Assert.assertEquals;

import com.norlaria.snapnmove.detail.UploadFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZipCompressorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void zipHoldsEveryFileAndReportsEach() throws Exception {
        String[] files = new String[2];
        for (int i = 0; i < 2; i++) {
            // The names come out as MVZ-IMG_0000_1.jpg and MVZ-IMG_0001_1.jpg, holding "photo0"
            // and "photo1", six bytes each in UTF-8.
            File file = folder.newFile("MVZ-IMG_000" + i + "_1.jpg");
            FileOutputStream out = new FileOutputStream(file);
            out.write(("photo" + i).getBytes("UTF-8"));
            out.close();
            files[i] = file.getAbsolutePath();
        }
        final List<Integer> progress = new ArrayList<Integer>();
        String zipPath = new File(folder.getRoot(), "ZIP_1.zip").getAbsolutePath();
        // The anonymous UploadFragment overrides only setProgress, so every count passed to it
        // lands in the list.
        new ZipCompressor(files, zipPath, new UploadFragment() {
            @Override
            public void setProgress(int count) {
                progress.add(count);
            }
        }).compressFiles();
        // One report per file, carrying the running count: 1 then 2.
        assertEquals(Arrays.asList(1, 2), progress);
        ZipFile zip = new ZipFile(zipPath);
        // Entries are named by the bare file name, not the temporary folder path, so this lookup
        // finds the second file.
        ZipEntry entry = zip.getEntry("MVZ-IMG_0001_1.jpg");
        assertEquals(6, entry.getSize());
        assertEquals(2, zip.size());
        zip.close();
    }
}
