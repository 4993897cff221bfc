/*
 * Keeps onboarding and info-panel flags in the preference table, stored as text "1" or "0".
 * Setters update with no WHERE clause, so they change every row, and getters report true if any
 * row holds "1". insertPreference must run first: before that, setters change nothing and every
 * getter returns false.
 */
package com.norlaria.snapnmove.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.DateFormat;
import java.util.Date;

// ************************** SQLite Queries ***************************************

public class PreferenceStore {

    /**
     * Shared writable connection from DatabaseHelper.
     */
    private SQLiteDatabase database;

    public PreferenceStore(Context context){
        database = DatabaseHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Each call adds another row, with all four show flags set to "1"; nothing prevents
     * duplicates.
     */
    public long insertPreference(String tour_skip){
        ContentValues values = new ContentValues();
        values.put("preference_tour_skip", tour_skip);
        values.put("preference_show_move_info", "1");
        values.put("preference_show_move_state_two_info", "1");
        values.put("preference_show_move_state_three_info", "1");
        values.put("preference_show_move_state_four_info", "1");
        values.put("preference_tour_date", DateFormat.getDateTimeInstance().format(new Date()));

        return database.insert(DatabaseHelper.getPreferenceTableName(), null, values);
    }

    /**
     * Unboxes show, so null throws; the result is always true, whether or not any row was updated.
     */
    public Boolean setShowMove(Boolean show){
        ContentValues values = new ContentValues();
        String val = "1";
        if(!show) val = "0";
        values.put("preference_show_move_info", val);

        database.update(DatabaseHelper.getPreferenceTableName(), values, null, null);
        return true;
    }

    /**
     * True as soon as any preference row exists, whatever the stored preference_tour_skip value,
     * so it in effect reports whether insertPreference has run.
     */
    public boolean isTourSkipped(){
        Cursor cursor = database.rawQuery("select preference_tour_skip from " + DatabaseHelper.getPreferenceTableName(), null);
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }

    /**
     * Same pattern as setShowMove, applied to the state-two flag in every row.
     */
    public Boolean setShowMoveStateTwo(Boolean show){
        ContentValues values = new ContentValues();
        String val = "1";
        if(!show) val = "0";
        values.put("preference_show_move_state_two_info", val);

        database.update(DatabaseHelper.getPreferenceTableName(), values, null, null);
        return true;
    }

    /**
     * True when any row holds "1"; with two rows where only one has been set to "0", this still
     * returns true.
     */
    public boolean isShowMove(){
        Cursor cursor = database.rawQuery("select preference_show_move_info from " + DatabaseHelper.getPreferenceTableName() + " where preference_show_move_info = '1'", null);
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }

    /**
     * Writes the state-three flag to every row.
     */
    public Boolean setShowMoveStateThree(Boolean show){
        ContentValues values = new ContentValues();
        String val = "1";
        if(!show) val = "0";
        values.put("preference_show_move_state_three_info", val);

        database.update(DatabaseHelper.getPreferenceTableName(), values, null, null);
        return true;
    }

    /**
     * Reads the state-two flag the same way as isShowMove.
     */
    public boolean isShowMoveStateTwo(){
        Cursor cursor = database.rawQuery("select preference_show_move_state_two_info from " + DatabaseHelper.getPreferenceTableName() + " where preference_show_move_state_two_info = '1'", null);
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }

    /**
     * Writes the state-four flag to every row.
     */
    public Boolean setShowMoveStateFour(Boolean show){
        ContentValues values = new ContentValues();
        String val = "1";
        if(!show) val = "0";
        values.put("preference_show_move_state_four_info", val);

        database.update(DatabaseHelper.getPreferenceTableName(), values, null, null);
        return true;
    }

    public boolean isShowMoveStateThree(){
        Cursor cursor = database.rawQuery("select preference_show_move_state_three_info from " + DatabaseHelper.getPreferenceTableName() + " where preference_show_move_state_three_info = '1'", null);
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }

    public boolean isShowMoveStateFour(){
        Cursor cursor = database.rawQuery("select preference_show_move_state_four_info from " + DatabaseHelper.getPreferenceTableName() + " where preference_show_move_state_four_info = '1'", null);
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }


}
