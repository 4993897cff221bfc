/*
 * Creates the preference, capture and upload tables on first open, and adds missing columns when
 * an installed database at versions 2 to 5 is opened as version 6. Each store gets the single
 * helper from getInstance and opens a writable connection through it. Table names here must match
 * the literal names written into CaptureStore and UploadStore queries.
 */
package com.norlaria.snapnmove.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A single shared helper, so every store works on the same db_norlaria connection.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper calls onUpgrade with this value as newVersion; the branches below only
     * handle a target of 6, so raising it needs new branches.
     */
    private static final int DB_VERSION = 6;

    /**
     * Only the preference name has a getter; the other two names are repeated as literals in the
     * stores.
     */
    private static final String PREFERENCE_TABLE_NAME = "tbl_norlaria_preference";
    private static final String CAPTURE_TABLE_NAME = "tbl_norlaria_capture";
    private static final String UPLOAD_TABLE_NAME = "tbl_norlaria_upload";

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, "db_norlaria", null, DB_VERSION);
    }

    /**
     * Synchronized so that two threads calling at the same time cannot build two helpers; holding
     * the application context keeps an Activity from being retained by the static field.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Used by PreferenceStore to build its queries.
     */
    public static String getPreferenceTableName(){
        return PREFERENCE_TABLE_NAME;
    }

    /**
     * Every column is TEXT except the two INTEGER PRIMARY KEY ids, so numbers and flags round-trip
     * as strings.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String tbl_preference = "CREATE TABLE " + " " + PREFERENCE_TABLE_NAME + " (" +
                "preference_tour_skip" + " TEXT,  " +
                "preference_tour_date" + " TEXT " + ", " +
                "preference_show_move_info" + " TEXT " + ", " +
                "preference_show_move_state_two_info" + " TEXT " + ", " +
                "preference_show_move_state_three_info" + " TEXT " + ", " +
                "preference_show_move_state_four_info" + " TEXT " +
                " );";
        db.execSQL(tbl_preference);

        // capture_id is an INTEGER PRIMARY KEY, so SQLite assigns it when an insert omits it;
        // nextFileIndex reads its maximum.
        String tbl_capture = "CREATE TABLE " + " " + CAPTURE_TABLE_NAME + " ( " +
                "capture_id" + " INTEGER PRIMARY KEY, " +
                "capture_type" + " TEXT, " +
                "capture_file_name" + " TEXT, " +
                "capture_file_thumb_name" + " TEXT, " +
                "capture_file_medium_name" + " TEXT, " +
                "capture_qty" + " TEXT, " +
                "capture_from" + " TEXT, " +
                "capture_date" + " TEXT, " +
                "capture_status" + " TEXT, " +
                "capture_caption" + " TEXT, " +
                "capture_dis_assembly" + " TEXT, " +
                "capture_fits_elevators" + " TEXT " +
                " );";
        db.execSQL(tbl_capture);

        // continue_url and order_id start empty on insert and are filled by
        // UploadStore.updateUpload.
        String tbl_upload = "CREATE TABLE " + " " + UPLOAD_TABLE_NAME + " ( " +
                "upload_id" + " INTEGER PRIMARY KEY, " +
                "random_id" + " TEXT, " +
                "zip_file_name" + " TEXT, " +
                "status" + " TEXT, " +
                "date" + " TEXT, " +
                "from_address" + " TEXT, " +
                "to_address" + " TEXT, " +
                "index_first_file" + " TEXT, " +
                "index_last_file" + " TEXT, " +
                "continue_url" + " TEXT, " +
                "f_apt_no" + " TEXT, " +
                "f_floor_no" + " TEXT, " +
                "f_elevator_status" + " TEXT, " +
                "t_apt_no" + " TEXT, " +
                "t_floor_no" + " TEXT, " +
                "t_elevator_status" + " TEXT, " +
                "boxes" + " TEXT, " +
                "m_date" + " TEXT, " +
                "comments" + " TEXT, " +
                "order_id" + " TEXT " +
                " );";

        db.execSQL(tbl_upload);
    }

    /**
     * Each branch adds exactly the columns that its starting version lacks. ADD COLUMN appends at
     * the end, so the column order differs from a fresh install; the stores address columns by
     * name. Any other version pair changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 2 lacks the upload move details, two preference flags, the capture extras and
        // order_id.
        if (oldVersion == 2 && newVersion == 6) {
            db.execSQL("ALTER TABLE "+UPLOAD_TABLE_NAME+" ADD COLUMN continue_url TEXT " );
            db.execSQL("ALTER TABLE "+UPLOAD_TABLE_NAME+" ADD COLUMN f_apt_no TEXT " );
            db.execSQL("ALTER TABLE "+UPLOAD_TABLE_NAME+" ADD COLUMN f_floor_no TEXT " );
            db.execSQL("ALTER TABLE "+UPLOAD_TABLE_NAME+" ADD COLUMN f_elevator_status TEXT " );
            db.execSQL("ALTER TABLE "+UPLOAD_TABLE_NAME+" ADD COLUMN t_apt_no TEXT " );
            db.execSQL("ALTER TABLE "+UPLOAD_TABLE_NAME+" ADD COLUMN t_floor_no TEXT " );
            db.execSQL("ALTER TABLE "+UPLOAD_TABLE_NAME+" ADD COLUMN t_elevator_status TEXT " );
            db.execSQL("ALTER TABLE "+UPLOAD_TABLE_NAME+" ADD COLUMN boxes TEXT " );
            db.execSQL("ALTER TABLE "+UPLOAD_TABLE_NAME+" ADD COLUMN m_date TEXT " );
            db.execSQL("ALTER TABLE "+UPLOAD_TABLE_NAME+" ADD COLUMN comments TEXT " );

            db.execSQL("ALTER TABLE "+PREFERENCE_TABLE_NAME+" ADD COLUMN preference_show_move_state_two_info TEXT " );
            db.execSQL("ALTER TABLE "+PREFERENCE_TABLE_NAME+" ADD COLUMN preference_show_move_state_three_info TEXT " );
            db.execSQL("ALTER TABLE "+PREFERENCE_TABLE_NAME+" ADD COLUMN preference_show_move_state_four_info TEXT " );

            db.execSQL("ALTER TABLE "+CAPTURE_TABLE_NAME+" ADD COLUMN capture_caption TEXT " );
            db.execSQL("ALTER TABLE "+CAPTURE_TABLE_NAME+" ADD COLUMN capture_dis_assembly TEXT " );
            db.execSQL("ALTER TABLE "+CAPTURE_TABLE_NAME+" ADD COLUMN capture_fits_elevators TEXT " );

            db.execSQL("ALTER TABLE "+UPLOAD_TABLE_NAME+" ADD COLUMN order_id TEXT " );
        } else if (oldVersion == 3 && newVersion == 6){

            // Version 3 lacks only the state-four flag, the three capture extras and order_id.
            db.execSQL("ALTER TABLE "+PREFERENCE_TABLE_NAME+" ADD COLUMN preference_show_move_state_four_info TEXT " );

            db.execSQL("ALTER TABLE "+CAPTURE_TABLE_NAME+" ADD COLUMN capture_caption TEXT " );
            db.execSQL("ALTER TABLE "+CAPTURE_TABLE_NAME+" ADD COLUMN capture_dis_assembly TEXT " );
            db.execSQL("ALTER TABLE "+CAPTURE_TABLE_NAME+" ADD COLUMN capture_fits_elevators TEXT " );

            db.execSQL("ALTER TABLE "+UPLOAD_TABLE_NAME+" ADD COLUMN order_id TEXT " );

        } else if (oldVersion == 4 && newVersion == 6){
            // Version 4 lacks the capture extras and order_id.
            db.execSQL("ALTER TABLE "+CAPTURE_TABLE_NAME+" ADD COLUMN capture_caption TEXT " );
            db.execSQL("ALTER TABLE "+CAPTURE_TABLE_NAME+" ADD COLUMN capture_dis_assembly TEXT " );
            db.execSQL("ALTER TABLE "+CAPTURE_TABLE_NAME+" ADD COLUMN capture_fits_elevators TEXT " );

            db.execSQL("ALTER TABLE "+UPLOAD_TABLE_NAME+" ADD COLUMN order_id TEXT " );

        } else if (oldVersion == 5 && newVersion == 6){
            // Version 5 lacks only order_id.
            db.execSQL("ALTER TABLE "+UPLOAD_TABLE_NAME+" ADD COLUMN order_id TEXT " );
        }
    }


}
