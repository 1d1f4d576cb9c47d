/*
 * Stores the currently selected student's weekly timetable in SQLite, one row per day holding a
 * day label and twelve period strings, and reads those rows back. The constructor takes a snapshot
 * of BeldetecApplication.selectedStudentDetails, and every insert and query uses that snapshot's
 * student_id and school_id. insertOrUpdate writes with REPLACE on the unique SERVERID column, so a
 * row sent again by the server replaces its earlier copy instead of adding a duplicate. getList
 * returns only active rows (status '1'), while getMaxTime looks at all of the student's rows and
 * returns the largest stored update time.
 */
package com.app.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.app.data.dao.TimetableDay;
import com.app.utils.DayUtil;
import com.beldetec.app.BeldetecApplication;

import java.util.ArrayList;

public class TimeTableTable extends DatabaseHelper {

    static final String TAG = TimeTableTable.class.getName();
    static final boolean LOG_DEBUG = true;
    public static final String ID = "_id";
    public static final String TABLE_NAME = "TimeTable";

    public static final String STUDENT_ID = "student_id";
    public static final String SCHOOL_ID = "school_id";
    public static final String DAY = "day";
    public static final String P1 = "p1";
    public static final String P2 = "p2";
    public static final String P3 = "p3";
    public static final String P4 = "p4";
    public static final String P5 = "p5";
    public static final String P6 = "p6";
    public static final String P7 = "p7";
    public static final String P8 = "p8";
    public static final String P9 = "p9";
    public static final String P10 = "p10";
    public static final String P11 = "p11";
    public static final String P12 = "p12";
    public static final String KEY_UPDATEDAT = "updatedAT";
    public static final String STATUS = "status";
    public static final String KEY_SERVERID = "SERVERID";


    /**
     * SERVERID is the only unique column, so it alone decides when CONFLICT_REPLACE in
     * insertOrUpdate replaces a row. updatedAT is stored as INTEGER so that getMaxTime can sort it
     * numerically.
     */
    public static final String SCRIPT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + ID + " integer primary key autoincrement,"
            + SCHOOL_ID + " TEXT,"
            + STUDENT_ID + " TEXT,"
            + DAY + " TEXT,"
            + KEY_UPDATEDAT + " INTEGER,"
            + P1 + " TEXT,"
            + P2 + " TEXT,"
            + P3 + " TEXT,"
            + P4 + " TEXT,"
            + P5 + " TEXT,"
            + P6 + " TEXT,"
            + P7 + " TEXT,"
            + P8 + " TEXT,"
            + P9 + " TEXT,"
            + P10 + " TEXT,"
            + P11 + " TEXT,"
            + P12 + " TEXT,"
            + STATUS + " TEXT,"
            + KEY_SERVERID + " TEXT unique)";


    /**
     * Kept only so open() can build its own DatabaseHelper. insertOrUpdate, getList and getMaxTime
     * use this object's inherited helper instead.
     */
    private Context HCtx = null;
    private SQLiteDatabase sqLiteDb;
    private DatabaseHelper dbHelper;
    /**
     * Read once in the constructor, so a student selected later is not seen by an existing
     * instance.
     */
    BeldetecApplication.Studentdetails details;

    public TimeTableTable(Context ctx) {
        super(ctx);
        this.HCtx = ctx;
        details = BeldetecApplication.selectedStudentDetails;
    }

    /**
     * open() must run before clean() or close(), because both use the helper and database assigned
     * here.
     */
    public TimeTableTable open() throws SQLException {
        this.dbHelper = new DatabaseHelper(HCtx);
        this.sqLiteDb = dbHelper.getWritableDatabase();
        return this;
    }

    public void clean() {
        this.sqLiteDb.delete(TABLE_NAME, null, null);
    }

    @Override
    public void close() {
        dbHelper.close();
    }

    public long insertOrUpdate(TimetableDay mData) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put(STUDENT_ID, details.student_id);
        initialValues.put(SCHOOL_ID, details.school_id);
        initialValues.put(DAY, mData.getDay());
        initialValues.put(P1, mData.getP1());
        initialValues.put(P2, mData.getP2());
        initialValues.put(P3, mData.getP3());
        initialValues.put(P4, mData.getP4());
        initialValues.put(P5, mData.getP5());
        initialValues.put(P6, mData.getP6());
        initialValues.put(P7, mData.getP7());
        initialValues.put(P8, mData.getP8());
        initialValues.put(P9, mData.getP9());
        initialValues.put(P10, mData.getP10());
        initialValues.put(P11, mData.getP11());
        initialValues.put(P12, mData.getP12());
        // The update-time string is converted to an integer before storing, so that getMaxTime's
        // DESC sort orders rows by time rather than as text.
        initialValues.put(KEY_UPDATEDAT, DayUtil.dateStringtoInteger(mData.getUpdatedAT()));
        initialValues.put(STATUS, mData.getStatus());
        // The unique key joins the server id, school and student as text. For example id "5",
        // school "12" and student "40" give "51240", so the same server row stored for another
        // student stays a separate record.
        initialValues.put(KEY_SERVERID, mData.getId() + details.school_id + details.student_id);
        // On a SERVERID clash SQLite deletes the old row and inserts this one, so the returned _id
        // is a new row id; it is -1 if the insert fails.
        long id = db.insertWithOnConflict(TABLE_NAME, null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
        return id;
    }


    public ArrayList<TimetableDay> getList() {
        ArrayList<TimetableDay> result = new ArrayList<TimetableDay>();
        SQLiteDatabase db = this.getReadableDatabase();
        // STATUS is a TEXT column, so the filter compares against the string '1'.
        String selection = "student_id=? AND " + STATUS + "='1'";
        Cursor c = db.query(TABLE_NAME, null, selection,
                new String[]{String.valueOf(details.student_id)}, null, null, null);
        // On an empty result moveToFirst is false, and the method returns an empty list rather
        // than null.
        if (c != null && c.moveToFirst()) {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                TimetableDay event = null;

                String Title = c.getString(c.getColumnIndexOrThrow(DAY));

                String p1 = c.getString(c.getColumnIndexOrThrow(P1));
                String p2 = c.getString(c.getColumnIndexOrThrow(P2));
                String p3 = c.getString(c.getColumnIndexOrThrow(P3));
                String p4 = c.getString(c.getColumnIndexOrThrow(P4));
                String p5 = c.getString(c.getColumnIndexOrThrow(P5));
                String p6 = c.getString(c.getColumnIndexOrThrow(P6));
                String p7 = c.getString(c.getColumnIndexOrThrow(P7));
                String p8 = c.getString(c.getColumnIndexOrThrow(P8));
                String p9 = c.getString(c.getColumnIndexOrThrow(P9));
                String p10 = c.getString(c.getColumnIndexOrThrow(P10));
                String p11 = c.getString(c.getColumnIndexOrThrow(P11));
                String p12 = c.getString(c.getColumnIndexOrThrow(P12));

                String[] periods = new String[]{p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12};

                c.getInt(c.getColumnIndexOrThrow(KEY_SERVERID));

                // If the TimetableDay constructor throws, event stays null and null is still added
                // at index i, so callers may see null entries.
                try {
                    event = new TimetableDay(Title, periods);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                result.add(i, event);
            }
        }
        if (c != null)
            c.close();
        db.close();
        return result;

    }

    /**
     * Rows are sorted by updatedAT descending and the first row's value is taken, so the result is
     * the newest stored time. It is 0 when the student has no rows, and SQLite puts NULLs last in
     * a DESC sort.
     */
    public long getMaxTime() {
        long max = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String sortOrder = KEY_UPDATEDAT + " DESC";
        String selection = "student_id=?";
        Cursor c = db.query(TABLE_NAME, null, selection,
                new String[]{String.valueOf(details.student_id)}, null, null, sortOrder);
        if (c != null && c.moveToFirst()) {
            c.moveToPosition(0);
            max = c.getLong(c.getColumnIndexOrThrow(KEY_UPDATEDAT));
        }
        if (c != null)
            c.close();
        db.close();
        return max;
    }

}
