/*
 * Stores alarms in one SQLite table and converts rows to and from Alarm objects. Each public
 * method opens the database itself, so callers need no setup order. Inserts take raw values, while
 * edits and deletes find the row by the Alarm's id, which alarms() fills from the table. Latitude
 * is kept in locationx and longitude in locationy.
 */
package com.dorrorio.konumalarmi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class SQLite extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "alarmdata";
    private static final String TABLE_NAME = "alarmlist";
    /**
     * Column names; id is the key that every update and delete matches on.
     */
    private static String id = "id";
    private static String title = "title";
    private static String locationx = "locationx";
    private static String locationy = "locationy";
    private static String radius = "radius";
    private static String status = "status";
    private static String inner = "inner";
    private static String soundid = "soundid";

    public SQLite(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids from being reused after deletes, even after resetTables empties
        // the table.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
                + id + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + title + " TEXT,"
                + locationx + " NUMERIC,"
                + locationy + " NUMERIC,"
                + radius + " INTEGER,"
                + status + " BOOLEAN,"
                + soundid + " INTEGER,"
                + inner + " BOOLEAN" + ")";

        db.execSQL(CREATE_TABLE);
    }

    public void deleteAlarm(Alarm alarm) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, id + " = ?",
                new String[]{String.valueOf(alarm.id)});
        db.close();
    }


    /**
     * Coordinates, radius and sound id arrive as strings; the NUMERIC and INTEGER column
     * affinities store numeric text as numbers, so alarms() can read them with getDouble and
     * getInt. The table assigns the new row's id.
     */
    public void addAlarm(String title, String locationx, String locationy, String radius, Boolean status, Boolean inner, String soundid) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(SQLite.title, title);
        values.put(SQLite.locationx, locationx);
        values.put(SQLite.locationy, locationy);
        values.put(SQLite.radius, radius);
        values.put(SQLite.status, status);
        values.put(SQLite.soundid, soundid);
        values.put(SQLite.inner, inner);

        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    public ArrayList<Alarm> alarms() {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_NAME;
        // SELECT * with lookups by column name, so the column order in CREATE_TABLE does not
        // matter; an empty table gives an empty list.
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<Alarm> alarmList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {

               Alarm alarm = new Alarm();
                alarm.title = cursor.getString(cursor.getColumnIndex(title));
                alarm.position = new LatLng(cursor.getDouble(cursor.getColumnIndex(locationx)), cursor.getDouble(cursor.getColumnIndex(locationy)));
                alarm.radius = cursor.getInt(cursor.getColumnIndex(radius));
                // ContentValues stores booleans as integers, so any value above 0 reads as true.
                alarm.Inner = cursor.getInt(cursor.getColumnIndex(inner)) > 0;
                alarm.id = cursor.getInt(cursor.getColumnIndex(id));
                alarm.soundid = cursor.getInt(cursor.getColumnIndex(soundid));
                alarm.Status = cursor.getInt(cursor.getColumnIndex(status)) > 0;
                alarmList.add(alarm);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return alarmList;
    }


    /**
     * Overwrites every column of the row whose id matches, so all fields must be current; position
     * must be set or reading its latitude fails. An id that matches no row changes nothing.
     */
    public void editAlarm(Alarm alarm) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(title, alarm.title);
        values.put(locationx, alarm.position.latitude);
        values.put(locationy, alarm.position.longitude);
        values.put(radius, alarm.radius);
        values.put(status, alarm.Status);
        values.put(soundid, alarm.soundid);
        values.put(inner, alarm.Inner);
        db.update(TABLE_NAME, values, id + " = ?", new String[]{String.valueOf(alarm.id)});

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void resetTables()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row but keeps the table.
        db.delete(TABLE_NAME, null,
                null);
        db.close();
    }
}
