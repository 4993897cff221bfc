/*
 * Records move uploads in tbl_norlaria_upload. insertUpload adds a row with status "1" and empty
 * continue_url and order_id. updateUpload later marks rows with a given random_id as status "3"
 * and fills in those two fields. getLastOrderId and getLastUploadStatus read the newest row by
 * upload_id, and isAlreadyUploaded checks whether a row with identical details exists.
 */
package com.norlaria.snapnmove.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class UploadStore {

    /**
     * Shared writable connection from DatabaseHelper.
     */
    private SQLiteDatabase database;

    public UploadStore(Context context){
        database = DatabaseHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Returns the new row id, or -1 on failure; the ContentValues are written to the debug log,
     * including the addresses.
     */
    public long insertUpload(String random_id, String zip_file, String from_address, String to_address, String index_first_file, String index_last_file,

                             String f_apt_no, String f_floor_no, String f_elevator_status,
                             String t_apt_no, String t_floor_no, String t_elevator_status,

                             String boxes, String m_date, String comment){
        ContentValues values = new ContentValues();
        values.put("random_id", random_id);
        values.put("zip_file_name", zip_file);
        values.put("status", "1");
        values.put("date", DateFormat.getDateTimeInstance().format(new Date()));

        values.put("from_address", from_address);
        values.put("to_address", to_address);

        values.put("index_first_file", index_first_file);
        values.put("index_last_file", index_last_file);

        // Empty until updateUpload writes the server values.
        values.put("continue_url", "");

        values.put("f_apt_no", f_apt_no);
        values.put("f_floor_no", f_floor_no);
        values.put("f_elevator_status", f_elevator_status);
        values.put("t_apt_no", t_apt_no);
        values.put("t_floor_no", t_floor_no);
        values.put("t_elevator_status", t_elevator_status);
        values.put("boxes", boxes);
        values.put("m_date", m_date);
        values.put("comments", comment);

        values.put("order_id", "");

        Log.d("createCapture", values.toString());

        return database.insert("tbl_norlaria_upload", null, values);
    }

    /**
     * Sets status "3" on every row with this random_id. A null id skips the update, but the method
     * still returns true.
     */
    public Boolean updateUpload(String random_id, String continue_url, String order_id) {
        ContentValues values = new ContentValues();
        values.put("status", "3");
        values.put("continue_url", continue_url);
        values.put("order_id", order_id);

        if(random_id != null) {
            database.update("tbl_norlaria_upload", values, "random_id = ?", new String[]{random_id});
        }
        return true;
    }

    /**
     * True when the table has any row, of any status.
     */
    public boolean hasUploads(){
        Cursor cursor = database.rawQuery("select random_id from tbl_norlaria_upload", null);
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }

    /**
     * Exact text match on every detail field. Each null argument becomes the text "null", so it
     * matches only that stored text and never an SQL NULL column. A row whose comments column is
     * NULL can never match.
     */
    public boolean isAlreadyUploaded(String from, String to, String index_first_file, String index_last_file,
                                       String f_apt_no, String f_floor_no, String f_elevator_status,
                                       String t_apt_no, String t_floor_no, String t_elevator_status,
                                       String boxes, String m_date, String comments, String random_id){

        // The random id is only part of the match when one is given
        String r_id = "";
        // An empty or whitespace-only id is treated like null and leaves random_id out of the
        // filter.
        if(random_id != null) {
            if(!random_id.trim().equals("")) {
                r_id = "random_id = ? AND ";
            }
        }

        // The optional random_id clause sits just before comments, so its argument must be bound
        // before the comments argument.
        String query = "select random_id from tbl_norlaria_upload where from_address = ?"
                + " AND to_address = ?"
                + " AND index_first_file = ?"
                + " AND index_last_file = ?"
                + " AND f_apt_no = ?"
                + " AND f_floor_no = ?"
                + " AND f_elevator_status = ?"
                + " AND t_apt_no = ?"
                + " AND t_floor_no = ?"
                + " AND t_elevator_status = ?"
                + " AND boxes = ?"
                + " AND m_date = ?"
                + " AND " + r_id
                + "comments = ? ";

        ArrayList<String> args = new ArrayList<>(Arrays.asList(
                String.valueOf(from), String.valueOf(to),
                String.valueOf(index_first_file), String.valueOf(index_last_file),
                String.valueOf(f_apt_no), String.valueOf(f_floor_no), String.valueOf(f_elevator_status),
                String.valueOf(t_apt_no), String.valueOf(t_floor_no), String.valueOf(t_elevator_status),
                String.valueOf(boxes), String.valueOf(m_date)));
        // The arguments follow the placeholder order: twelve detail values, then random_id if
        // present, then comments.
        if(!r_id.equals("")) {
            args.add(random_id);
        }
        args.add(String.valueOf(comments));

        Log.d("alreadyUploaded", query);

        Cursor cursor = database.rawQuery(query, args.toArray(new String[0]));
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }

    /**
     * Takes order_id from the newest status-3 row, or returns "0" when there is none.
     */
    public String getLastOrderId(){
        Cursor cursor = database.rawQuery("SELECT order_id FROM tbl_norlaria_upload WHERE status = '3'  ORDER BY upload_id  DESC LIMIT 1", null);
        cursor.moveToFirst();
        String val = "0";
        while (!cursor.isAfterLast()) {
            val = cursor.getString(0);
            cursor.moveToNext();
        }
        cursor.close();

        return val;
    }

    /**
     * Reads only the newest row and returns [continue_url or "", random_id, "true" or ""]. A
     * status-3 row with url u and id r gives [u, r, "true"], a status-1 row gives ["", r, ""], and
     * an empty table gives ["", "", ""].
     */
    public ArrayList getLastUploadStatus(){
        ArrayList all_data = new ArrayList();
        Cursor cursor = database.rawQuery("select status, continue_url , random_id from tbl_norlaria_upload ORDER BY upload_id  DESC LIMIT 1", null);
        cursor.moveToFirst();
        String status = "";
        String continue_url = "";
        String random_id = "";
        while (!cursor.isAfterLast()) {
            status = cursor.getString(0);
            continue_url = cursor.getString(1);
            random_id = cursor.getString(2);
            cursor.moveToNext();
        }

        if(status.trim().equalsIgnoreCase("3")){
            all_data.add(continue_url);
        }else{
            all_data.add("");
        }
        all_data.add(random_id);

        if(status.trim().equalsIgnoreCase("3")){
            all_data.add("true");
        }else{
            all_data.add("");
        }
        cursor.close();

        return all_data;

    }


}
