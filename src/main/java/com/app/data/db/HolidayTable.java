/*
 * Caches holidays for the current school in the Holiday table and serves them back sorted by date.
 * insertOrUpdate turns the holiday's date and update stamp into numbers through DayUtil before
 * writing. getList turns the stored date back into a string with dateIntToString, so the two
 * conversions must stay inverse to each other. getMaxTime gives the newest update stamp for the
 * school, or 0 if there is none. The per-call methods get and close their own database, while
 * clean() and close() use the helper made by open(), which must be called first.
 */
package com.app.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.app.data.dao.Holiday;
import com.app.utils.DayUtil;
import com.beldetec.app.BeldetecApplication;

import java.util.ArrayList;

public class HolidayTable extends DatabaseHelper{
    static final String TAG = HolidayTable.class.getName();
    static final boolean LOG_DEBUG = true;

    public static final String TABLE_NAME = "Holiday";

    public static final String STUDENT_ID ="student_id";
    public static final String ID = BaseColumns._ID;
    public static final String TITLE = "title";
    public static final String DATE ="date";
    public static final String STATUS ="status";
    public static final String KEY_UPDATEDAT = "updatedAT";

    private DatabaseHelper dbHelper;
    private SQLiteDatabase sqLiteDb;

    private Context HCtx = null;
    BeldetecApplication.Studentdetails details;
    /**
     * _id takes the server id, so writing the same holiday again replaces the earlier row.
     */
    public static final String SCRIPT_CREATE_TABLE ="CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + " (" + ID + " INTEGER PRIMARY KEY ,"+STUDENT_ID+" TEXT,"
            + TITLE + " TEXT," + KEY_UPDATEDAT + " INTEGER," + DATE +" TEXT,"
            + STATUS+ " TEXT)" ;



    public HolidayTable(Context context) {
        super(context);
        this.HCtx = context;
        details= BeldetecApplication.selectedStudentDetails;
    }

    public HolidayTable open() throws SQLException
    {
        dbHelper = new DatabaseHelper(HCtx);
        sqLiteDb = dbHelper.getWritableDatabase();
        return this;
    }
    public void clean(){
        sqLiteDb.delete(TABLE_NAME, null, null);
    }
    @Override
    public void close()
    {
        dbHelper.close();
    }


    public long insertOrUpdate(Holiday o){
        SQLiteDatabase	database = getWritableDatabase();
        long rowId;
        ContentValues	contentValues = new	ContentValues();
        // Holidays are filed under the school id, stored in the student_id column, so every
        // student of one school shares the same rows.
        contentValues.put(STUDENT_ID, details.school_id);
        contentValues.put(TITLE, o.getTitle());
        contentValues.put(DATE, DayUtil.dateStringtoInteger(o.getDate()));
        contentValues.put(STATUS, o.getStatus());
        contentValues.put(ID, o.getId());
        contentValues.put(KEY_UPDATEDAT, DayUtil.updatedATStringtoInteger(o.getUpdatedAT()));
        // Returns the row id, equal to the server id, or -1 if the insert fails.
        rowId=database.insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        database.close();
        return rowId;
    }

    /**
     * Sorted descending, so the first row carries the largest updatedAT.
     */
    public long getMaxTime(){
        SQLiteDatabase database	=	this.getReadableDatabase();

        String order	=	KEY_UPDATEDAT+" DESC";
        String where =  STUDENT_ID+"=?";
        String[] whereArgs = new String[]{String.valueOf(details.school_id)};
        long lastRefreshtime=0;
        Cursor	c	=	database.query(TABLE_NAME,	null,	where,	whereArgs,	null,	null,	order);
        if(c!=null &&	c.moveToFirst())	{
            c.moveToPosition(0);
            lastRefreshtime=c.getLong(c.getColumnIndexOrThrow(KEY_UPDATEDAT));
        }
        if(c!=null)
            c.close();
        database.close();
        return lastRefreshtime;

    }

    public ArrayList<Holiday> getList() {
        ArrayList<Holiday> result = new ArrayList<Holiday>();
        SQLiteDatabase	database = this.getReadableDatabase();
        String order	= DATE+" asc";
        // Only status '1' rows are listed, earliest date first.
        String where =  STUDENT_ID+"=? AND "+STATUS+"='1'";
        String[] whereArgs = new String[]{String.valueOf(details.school_id)};
        Cursor	c	=	database.query(TABLE_NAME,	null,	where,	whereArgs,	null,	null,	order);
        if(c!=null &&	c.moveToFirst())	{
            for(int i=0;i<c.getCount();i++)	{
                c.moveToPosition(i);
                Holiday holiday=null;
                String Title=c.getString(c.getColumnIndexOrThrow(TITLE));
                // Read back as a long and formatted by dateIntToString, the reverse of the
                // conversion in insertOrUpdate.
                String holidayDate=DayUtil.dateIntToString(c.getLong(c.getColumnIndexOrThrow(DATE)));
                int Id=c.getInt(c.getColumnIndexOrThrow(ID));
                try {
                    holiday=new	Holiday(Title,holidayDate,Id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null is appended when the Holiday constructor throws, keeping each index equal
                // to its cursor position.
                result.add(i,holiday);
            }
        }
        if(c!=null)
            c.close();
        database.close();
        return result;
    }
}
