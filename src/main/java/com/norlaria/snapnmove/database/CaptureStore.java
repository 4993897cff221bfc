/*
 * Reads and writes rows of tbl_norlaria_capture over the one connection that the constructor takes
 * from DatabaseHelper. insertCapture gives each row capture_status "1", and every read here
 * filters on that status except nextFileIndex. updateCapture, getCaptureByThumbName and
 * deleteCaptureByThumbName use the thumbnail name as the row key, so that value should be unique
 * per capture. All values, quantities included, are stored and returned as text.
 */
package com.norlaria.snapnmove.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norlaria.snapnmove.model.CaptureItem;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

// ************************** SQLite Queries ***************************************

public class CaptureStore {

    /**
     * Writable handle from the shared helper; every store in the package works on this same
     * connection.
     */
    private SQLiteDatabase database;

    public CaptureStore(Context context){
        database = DatabaseHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Stores each argument as given and adds a locale-formatted timestamp and status "1"; returns
     * the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insertCapture(String type, String file_name, String thumb_name, String medium_name, String qty, String from_screen, String caption, String dis_assembly, String fits_elevators){
        ContentValues values = new ContentValues();
        values.put("capture_type", type);
        values.put("capture_file_name", file_name);
        values.put("capture_file_thumb_name", thumb_name);
        values.put("capture_file_medium_name", medium_name);
        values.put("capture_qty", qty);
        values.put("capture_from", from_screen);
        // The date is display text in the device locale, so it does not sort or compare as a date.
        values.put("capture_date", DateFormat.getDateTimeInstance().format(new Date()));
        // Status "1" is what every reader in this class filters on, so a row without it is
        // invisible to them.
        values.put("capture_status", "1");

        values.put("capture_caption", caption);
        values.put("capture_dis_assembly", dis_assembly);
        values.put("capture_fits_elevators", fits_elevators);

        return database.insert("tbl_norlaria_capture", null, values);
    }

    /**
     * Because of LIMIT 1 the cursor holds 0 or 1 rows, so the count works as an existence flag.
     */
    public Boolean hasPendingCaptures(){
        Cursor cursor = database.rawQuery("select capture_file_name from tbl_norlaria_capture WHERE capture_status = '1' LIMIT 1", null);
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }

    /**
     * Finds rows by their current thumbnail name (key_thumb_name) and may overwrite that name with
     * thumb_name, so later lookups must use the new value. Status is not checked, every matching
     * row is changed, and the result is true whether or not any row matched.
     */
    public Boolean updateCapture(String key_thumb_name, String thumb_name, String medium_name, String file_name, String qty, String caption, String dis_assembly, String fits_elevators) {
        ContentValues values = new ContentValues();
        values.put("capture_qty", qty);
        values.put("capture_file_name", file_name);
        values.put("capture_file_thumb_name", thumb_name);
        values.put("capture_file_medium_name", medium_name);

        values.put("capture_caption", caption);
        values.put("capture_dis_assembly", dis_assembly);
        values.put("capture_fits_elevators", fits_elevators);

        database.update("tbl_norlaria_capture", values, "capture_file_thumb_name = ?", new String[]{String.valueOf(key_thumb_name)});

        return true;
    }

    /**
     * Returns a list whose index 0 (and for "both" also index 1) holds counts of status-1 rows.
     * For example, 3 images and 2 videos with "both" give [3, 2, 0, 0], while "image" with 3
     * images gives [3, 0, 0]. A null type throws on trim.
     */
    public ArrayList countCapturesByType(String type){
        ArrayList all_records = new ArrayList();
        // Placeholders so the list has slots even before counts are inserted; the add calls below
        // shift them right rather than replacing them.
        all_records.add(0, 0);
        all_records.add(1, 0);
        if(type.trim().equalsIgnoreCase("both")){
            Cursor cursor = database.rawQuery("select COUNT(capture_id) AS xxcount from tbl_norlaria_capture WHERE capture_type = 'image' AND capture_status = '1'", null);
            // COUNT returns exactly one row, so the loop reads a single value.
            cursor.moveToFirst();
            int count = 0;
            while (!cursor.isAfterLast()) {
                count = cursor.getInt(0); //get record number 0
                cursor.moveToNext();
            }
            cursor.close();
            // add(index, value) inserts, giving [count, 0, 0] at this point.
            all_records.add(0, count);

            Cursor cursor_2 = database.rawQuery("select COUNT(capture_id) AS xxcount from tbl_norlaria_capture WHERE capture_type = 'video' AND capture_status = '1'", null);
            cursor_2.moveToFirst();
            int count_2 = 0;
            while (!cursor_2.isAfterLast()) {
                count_2 = cursor_2.getInt(0); //get record number 0
                cursor_2.moveToNext();
            }
            // Inserting at index 1 gives [images, videos, 0, 0].
            all_records.add(1, count_2);

            cursor_2.close();
        }else{
            // Any value other than "both" is matched literally against capture_type, so only index
            // 0 receives a count.
            Cursor cursor = database.rawQuery("select COUNT(capture_id) AS xxcount from tbl_norlaria_capture WHERE capture_type = ? AND capture_status = '1'", new String[]{type});
            cursor.moveToFirst();
            int count = 0;
            while (!cursor.isAfterLast()) {
                count = cursor.getInt(0); //get record number 0
                cursor.moveToNext();
            }
            cursor.close();
            all_records.add(0, count);
        }
        return all_records;
    }

    /**
     * Returns the highest capture_id plus one, padded to at least four digits: max 41 gives
     * "0042", and 12345 gives "12346" because the padding never truncates. Rows of every status
     * count toward the maximum.
     */
    public String nextFileIndex(){
        Cursor cursor = database.rawQuery("SELECT max(capture_id) as max_id FROM tbl_norlaria_capture LIMIT 1", null);
        cursor.moveToFirst();
        String file_index = "0";
        while (!cursor.isAfterLast()) {
            int max_id = cursor.getInt(0);
            try{
                file_index = String.format("%04d", max_id + 1);
            }catch (NumberFormatException e) {
                // Do nothing...
            }
            cursor.moveToNext();
        }
        cursor.close();
        Log.d("file_index", "-" + file_index);
        return file_index;
    }

    /**
     * Returns the id as a string, or "0" when no status-1 row has this exact file name.
     */
    public String getCaptureIdByFileName(String file_name){
        Cursor cursor = database.rawQuery("SELECT capture_id FROM tbl_norlaria_capture WHERE capture_file_name = ? AND capture_status = '1' LIMIT 1", new String[]{String.valueOf(file_name)});
        cursor.moveToFirst();
        String capture_id = "0";
        while (!cursor.isAfterLast()) {
            capture_id = Integer.toString(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();
        return capture_id;
    }

    /**
     * Builds one CaptureItem per status-1 row. A null caption, disassembly or elevator column
     * makes trim throw, and the catch stores "", "false" or "true" instead; such nulls occur in
     * rows that existed before onUpgrade added those columns. Thumb, type and quantity have no
     * fallback.
     */
    public ArrayList getCaptureList(){
        ArrayList all_data = new ArrayList();
        Cursor cursor = database.rawQuery("SELECT capture_file_thumb_name, capture_type, capture_qty, capture_caption, capture_dis_assembly, capture_fits_elevators FROM tbl_norlaria_capture WHERE capture_status = '1'", null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            CaptureItem captureItem = new CaptureItem();
            captureItem.setThumbName(cursor.getString(0).trim());
            captureItem.setType(cursor.getString(1).trim());
            captureItem.setQuantity(cursor.getString(2).trim());
            try{ captureItem.setCaption(cursor.getString(3).trim()); }catch (Exception e){ captureItem.setCaption(""); }
            try{ captureItem.setDisassembly(cursor.getString(4).trim()); }catch (Exception e){ captureItem.setDisassembly("false"); }
            try{ captureItem.setFitsElevators(cursor.getString(5).trim()); }catch (Exception e){ captureItem.setFitsElevators("true"); }

            all_data.add(captureItem);
            cursor.moveToNext();
        }
        cursor.close();

        return all_data;
    }

    /**
     * Returns a positional list for one row: 0 file name, 1 thumb, 2 medium, 3 quantity, 4
     * caption, 5 disassembly, 6 fits elevators, 7 capture_from. The list is empty when nothing
     * matches, so callers must check its size before indexing.
     */
    public ArrayList getCaptureByThumbName(String thumb_name){
        ArrayList item_data = new ArrayList();
        Cursor cursor = database.rawQuery("SELECT capture_file_name, capture_file_thumb_name, capture_file_medium_name, capture_qty, capture_caption, capture_dis_assembly, capture_fits_elevators, capture_from FROM tbl_norlaria_capture WHERE capture_file_thumb_name = ? AND capture_status = '1' LIMIT 1", new String[]{String.valueOf(thumb_name)});
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {

            item_data.add(0, cursor.getString(0).trim());
            item_data.add(1, cursor.getString(1).trim());
            item_data.add(2, cursor.getString(2).trim());
            item_data.add(3, cursor.getString(3).trim());
            // Positions 4 to 6 take the same defaults as getCaptureList when the column is null.
            try{ item_data.add(4, cursor.getString(4).trim()); }catch (Exception e){ item_data.add(4, ""); }
            try{ item_data.add(5, cursor.getString(5).trim()); }catch (Exception e){ item_data.add(5, "false"); }
            try{ item_data.add(6, cursor.getString(6).trim()); }catch (Exception e){ item_data.add(6, "true"); }
            item_data.add(7, cursor.getString(7).trim());
            cursor.moveToNext();
        }
        cursor.close();
        return item_data;
    }

    /**
     * Collects medium-size names of images first, then full file names of videos, all from
     * status-1 rows; callers cannot tell the two kinds apart by position alone.
     */
    public ArrayList getImageAndVideoFileNames(){
        ArrayList all_data = new ArrayList();
        Cursor cursor = database.rawQuery("SELECT capture_file_medium_name FROM tbl_norlaria_capture WHERE capture_type = 'image' AND capture_status = '1'", null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            all_data.add(cursor.getString(0).trim());
            cursor.moveToNext();
        }
        cursor.close();

        Cursor cursor_2 = database.rawQuery("SELECT capture_file_name FROM tbl_norlaria_capture WHERE capture_type = 'video' AND capture_status = '1'", null);
        cursor_2.moveToFirst();
        while(!cursor_2.isAfterLast()) {
            all_data.add(cursor_2.getString(0).trim());
            cursor_2.moveToNext();
        }
        cursor_2.close();

        return all_data;
    }

    /**
     * Deletes every row with this thumbnail name regardless of status.
     */
    public void deleteCaptureByThumbName(String thumb_name){
        database.delete("tbl_norlaria_capture", "capture_file_thumb_name=?", new String[]{String.valueOf(thumb_name)});
    }

}
