/*
 * Caches school notices in the Notice table and lists those still in effect. insertOrUpdate turns
 * the notice's start and end dates and its update stamp into numbers through DayUtil.
 * getNoticeList filters on the end date and rebuilds each notice with its start date formatted
 * back by dateIntToString. getMaxTime returns the newest stamp for the school, or 0. The per-call
 * methods open and close their own database, while clean() and close() use the helper that open()
 * creates, which must run first.
 */
package com.app.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.app.data.dao.Notice;
import com.app.utils.DayUtil;
import com.beldetec.app.BeldetecApplication;

import java.text.ParseException;
import java.util.ArrayList;

public class NoticeTable extends DatabaseHelper {
    static final String TAG = NoticeTable.class.getName();
    static final boolean LOG_DEBUG = true;

    public static final String TABLE_NAME = "Notice";

    public static final String STUDENT_ID = "student_id";
    public static final String ID = BaseColumns._ID;
    public static final String NOTICETITLE = "title";
    public static final String NOTICEDISCRIPTION = "discription";
    public static final String NOTICEDATE = "notice_date";
    public static final String NOTICE_END_DATE="notice_end_date";
    public static final String STATUS = "status";
    public static final String KEY_UPDATEDAT = "updatedAT";
    private DatabaseHelper dbHelper;
    private SQLiteDatabase sqLiteDb;
    private Context HCtx = null;
    BeldetecApplication.Studentdetails details;
    /**
     * _id holds the server id, so a second write of the same notice replaces the first.
     */
    public static final String SCRIPT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + " (" + ID + " INTEGER PRIMARY KEY," + STUDENT_ID + " TEXT,"
            + NOTICETITLE + " TEXT," + STATUS + " INTEGER,"
            + KEY_UPDATEDAT + " INTEGER," + NOTICEDATE + " INTEGER,"
            + NOTICE_END_DATE +" INTEGER,"+ NOTICEDISCRIPTION + " TEXT)";

    /**
     * Adds notice_end_date to a Notice table created without it; existing rows get the declared
     * default.
     */
    public static String ALTER_FOR_END_DATE = "ALTER TABLE " + TABLE_NAME
            + " ADD COLUMN " + NOTICE_END_DATE + " INTEGER NULL DEFAULT ''";


    public NoticeTable(Context context) {
        super(context);
        this.HCtx = context;
        details = BeldetecApplication.selectedStudentDetails;
    }

    public NoticeTable open() throws SQLException {
        dbHelper = new DatabaseHelper(HCtx);
        sqLiteDb = dbHelper.getWritableDatabase();
        return this;
    }

    public void clean() {
        sqLiteDb.delete(TABLE_NAME, null, null);
    }

    @Override
    public void close() {
        dbHelper.close();
    }


    /**
     * insert or update notice in local db
     */
    public long insertOrUpdate(Notice o) {
        SQLiteDatabase database = getWritableDatabase();
        long rowId;
        ContentValues contentValues = new ContentValues();
        // Notices are filed per school through the student_id column.
        contentValues.put(STUDENT_ID, details.school_id);
        contentValues.put(NOTICETITLE, o.getTitle());
        contentValues.put(NOTICEDISCRIPTION, o.getDescription());
        contentValues.put(NOTICEDATE, DayUtil.dateStringtoInteger(o.getNotice_date()));
        // The end date is converted the same way as the start date, and getNoticeList compares
        // this stored value against DayUtil.LastDate().
        contentValues.put(NOTICE_END_DATE, DayUtil.dateStringtoInteger(o.getEndDate()));
        contentValues.put(ID, o.getId());
        contentValues.put(STATUS, o.getStatus());
        contentValues.put(KEY_UPDATEDAT, DayUtil.updatedATStringtoInteger(o.getUpdatedAT()));
        // Returns the row id, equal to the server id, or -1 on failure.
        rowId = database.insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        database.close();
        return rowId;
    }

    public long getMaxTime() {
        SQLiteDatabase database = this.getReadableDatabase();
        // The descending sort puts the largest updatedAT on the first row, which is the only row
        // read.
        String order = KEY_UPDATEDAT + " DESC";
        String where = STUDENT_ID + "=?";
        String[] whereArgs = new String[]{String.valueOf(details.school_id)};
        long lastRefreshtime = 0;
        Cursor c = database.query(TABLE_NAME, null, where, whereArgs, null, null, order);
        if (c != null && c.moveToFirst()) {
            c.moveToPosition(0);
            lastRefreshtime = c.getLong(c.getColumnIndexOrThrow(KEY_UPDATEDAT));
        }
        if (c != null)
            c.close();
        database.close();
        return lastRefreshtime;
    }


    public ArrayList<Notice> getNoticeList() {
        ArrayList<Notice> result = new ArrayList<Notice>();
        SQLiteDatabase database = this.getReadableDatabase();
        // Earliest start date first; notices that share a start date show the most recently
        // updated first.
        String order	= NOTICEDATE+" asc, "+KEY_UPDATEDAT+" DESC";
        // only active notices whose end date lies after DayUtil.LastDate()
        String where = STUDENT_ID + "=? AND " + STATUS + "='1' AND "+NOTICE_END_DATE+">'"+ DayUtil.LastDate()+"'";
        // The school id binds the one placeholder; the date bound is concatenated into the SQL
        // text itself.
        String[] whereArgs = new String[]{String.valueOf(details.school_id)};
        Cursor c = database.query(TABLE_NAME, null, where, whereArgs, null, null, order);
        if (c != null && c.moveToFirst()) {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                Notice notice = null;
                String Title = c.getString(c.getColumnIndexOrThrow(NOTICETITLE));
                String Discription = c.getString(c.getColumnIndexOrThrow(NOTICEDISCRIPTION));
                // The start date is read as a long and turned back into a string by
                // dateIntToString; the end date and server id are not read.
                String AnnDate = DayUtil.dateIntToString(c.getLong(c.getColumnIndexOrThrow(NOTICEDATE)));
                try {
                    notice = new Notice(Title, Discription, AnnDate);
                }  catch (ParseException e) {
                    e.printStackTrace();
                }
                // When the Notice constructor throws ParseException, null is added at this index,
                // keeping the list aligned with the cursor.
                result.add(i, notice);
            }
        }
        if (c != null)
            c.close();
        database.close();
        return result;
    }



}
