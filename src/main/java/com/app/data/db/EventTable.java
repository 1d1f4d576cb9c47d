/*
 * Keeps a per-school cache of events in the event table. insertOrUpdate converts an Event's date
 * strings to integers via DayUtil and writes or replaces the row by id. getMaxTime returns the
 * newest updatedAT stored, and getEventList reads back the active, not yet ended events in date
 * order. The school id comes from BeldetecApplication.selectedStudentDetails at construction and
 * is stored in the student_id column; those three methods tag or filter rows with it. The ALTER
 * statements here are also run by DatabaseHelper.onUpgrade for versions 5 and 7.
 */
package com.app.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.app.data.dao.Event;
import com.app.utils.DayUtil;
import com.beldetec.app.BeldetecApplication;

import java.text.ParseException;
import java.util.ArrayList;

public class EventTable extends DatabaseHelper {
    static final String TAG = EventTable.class.getName();
    /* Columns */
    public static final String ID = "_id";
    public static final String STUDENT_ID = "student_id";
    public static final String TITLE = "title";
    public static final String LOCATION = "location";
    public static final String LOCATION_LAT = "location_lat";
    public static final String LOCATION_LNG = "location_lng";
    public static final String KEY_UPDATEDAT = "updatedAT";
    public static final String DATE = "date";
    public static final String TIME = "time";
    public static final String END_DATE = "endDate";
    public static final String STATUS = "status";
    public static final String DISCRIPTION = "discription";

    public static final String TABLE_NAME = "event";
    /**
     * DatabaseHelper adds the lat and lng columns when upgrading a database older than version 5,
     * and endDate when it is older than 7. SCRIPT_CREATE_TABLE already includes all three, and
     * onCreate does not run these statements.
     */
    static public String ALTER_FOR_LOCATION_LAT = "ALTER TABLE "+TABLE_NAME+" ADD COLUMN location_lat TEXT NULL DEFAULT ''";
    static public String ALTER_FOR_LOCATION_LNG = "ALTER TABLE "+TABLE_NAME+" ADD COLUMN location_lng LONG NULL DEFAULT ''";
    static public String ALTER_FOR_END_DATE = "ALTER TABLE "+TABLE_NAME+" ADD COLUMN endDate INTEGER NULL DEFAULT ''";
    static final boolean LOG_DEBUG = true;

    /**
     * Used by DatabaseHelper.onCreate and by the upgrade from below version 4.
     */
    public static final String SCRIPT_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS "
                    + TABLE_NAME
                    + " ("
                    + ID
                    + " INTEGER PRIMARY KEY,"

                    + STUDENT_ID
                    + " TEXT,"
                    + TITLE
                    + " TEXT,"
                    + LOCATION
                    + " TEXT,"
                    + LOCATION_LAT
                    + " TEXT,"
                    + LOCATION_LNG
                    + " TEXT,"
                    + KEY_UPDATEDAT
                    + " INTEGER,"
                    + DATE
                    + " INTEGER,"
                    + END_DATE
                    + " INTEGER,"
                    + TIME
                    + " INTEGER,"
                    + STATUS
                    + " INTEGER,"
                    + DISCRIPTION
                    + " TEXT" + ")";
    private Context HCtx = null;
    private SQLiteDatabase sqLiteDb;
    private DatabaseHelper dbHelper;

    /**
     * Captured once in the constructor, so later changes to selectedStudentDetails do not affect
     * this instance.
     */
    BeldetecApplication.Studentdetails details;

    public EventTable(Context ctx) {
        super(ctx);
        this.HCtx = ctx;
        details = BeldetecApplication.selectedStudentDetails;

    }

    public EventTable open() throws SQLException {
        dbHelper = new DatabaseHelper(HCtx);
        sqLiteDb = dbHelper.getWritableDatabase();
        return this;
    }
    /**
     * Unlike the other data methods, this uses the open() connection, opening it first when
     * needed, and leaves it open until close() is called.
     */
    public void clean(){
        if(sqLiteDb == null){
            open();
        }
        sqLiteDb.delete(TABLE_NAME,null,null);
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Stores the school id of the selected details in student_id, so the row is found by any later
     * EventTable built while a student of that school is selected. Start date, end date and
     * updatedAT become integers through DayUtil so SQL can compare and order them. With _id as
     * primary key and replace on conflict, the same event id overwrites its row.
     */
    public long insertOrUpdate(Event event) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(STUDENT_ID, details.school_id);
        values.put(TITLE, event.getTitle());
        values.put(DISCRIPTION, event.getDescription());
        values.put(DATE, DayUtil.eventDateStringtoInteger(event.getDate()));
        values.put(END_DATE, DayUtil.updatedATStringtoInteger(event.getEndDate()));
        values.put(TIME, event.getTime());
        values.put(LOCATION, event.getLocation());
        values.put(LOCATION_LAT, event.getLocation_lat());
        values.put(LOCATION_LNG, event.getLocation_lng());
        values.put(ID, event.getId());
        values.put(KEY_UPDATEDAT, DayUtil.updatedATStringtoInteger(event.getUpdatedAT()));
        values.put(STATUS, event.getStatus());
        long id = db.insertWithOnConflict(TABLE_NAME, null,
                values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
        return id;
    }

    /**
     * For stored updatedAT values 100 and 250 under this school id, the descending sort puts 250
     * first and it is returned; with no rows the result is 0.
     */
    public long getMaxTime() {
        String orderBy = KEY_UPDATEDAT + " DESC";
        SQLiteDatabase db = this.getReadableDatabase();
        String query = STUDENT_ID + "=?";
        String[] args = new String[]{String.valueOf(details.school_id)};
        Cursor cursor = db.query(TABLE_NAME, null, query, args, null, null, orderBy);
        Long max_updetedat = 0L;
        if (cursor != null && cursor.moveToFirst()) {
            if (LOG_DEBUG)
                cursor.moveToPosition(0);
            max_updetedat = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_UPDATEDAT));
        }
        if (cursor != null)
            cursor.close();
        db.close();
        return max_updetedat;

    }

    public ArrayList<Event> getEventList() {
        ArrayList<Event> result = new ArrayList<Event>();
        SQLiteDatabase db = this.getReadableDatabase();
        String orderBy = DATE + " asc, " + KEY_UPDATEDAT + " DESC";
        // Keeps rows for this school with status 1 whose endDate is greater than
        // DayUtil.LastDate(), which is placed into the SQL text rather than bound as an argument.
        // Rows are ordered by start date, and within a date by the newest update first.
        String query = STUDENT_ID + "=? AND " + STATUS + "=1 AND " + END_DATE + ">" + DayUtil.LastDate() + " ";
        String[] args = new String[]{String.valueOf(details.school_id)};
        Cursor cursor = db.query(TABLE_NAME, null, query, args, null, null, orderBy);
        String title, description, date, time, location, location_lat, location_lng;
        if (cursor != null && cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                if (LOG_DEBUG)
                    cursor.moveToPosition(i);

                Event event;
                title = cursor.getString(cursor.getColumnIndexOrThrow(TITLE));
                description = cursor.getString(cursor.getColumnIndexOrThrow(DISCRIPTION));
                // Only the first element of the converted date array is used as the event's date;
                // time, location and coordinates are passed on as stored.
                String[] event_date = DayUtil.eventDateIntToString(cursor.getLong(cursor.getColumnIndexOrThrow(DATE)));
                date = event_date[0];
                time = cursor.getString(cursor.getColumnIndexOrThrow(TIME));
                location = cursor.getString(cursor.getColumnIndexOrThrow(LOCATION));
                location_lat = cursor.getString(cursor.getColumnIndexOrThrow(LOCATION_LAT));
                location_lng = cursor.getString(cursor.getColumnIndexOrThrow(LOCATION_LNG));
                event = null;
                try {
                    // The first argument is always an empty string; when the constructor throws
                    // ParseException, null is added at index i instead of an event.
                    event = new Event("", title, description, date, time, location, location_lat, location_lng);
                } catch (ParseException exception) {
                    exception.printStackTrace();
 
                }
                result.add(i, event);
            }
        }
        if (cursor != null)
            cursor.close();
        db.close();
        return result;
    }


}
