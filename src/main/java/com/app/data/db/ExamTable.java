/*
 * Keeps exam entries for the selected student in the Exam table, using Holiday objects to carry
 * them in and out. insertOrUpdate writes one server record, getMaxTime reports the newest stored
 * update stamp for the student, and getList reads back active entries in date order. Those three
 * get their own database from this helper and close it before returning. clean() and close() use
 * the helper that open() creates, so open() must run first.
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

public class ExamTable extends DatabaseHelper{
    static final String TAG = ExamTable.class.getName();
    static final boolean LOG_DEBUG = true;

    public static final String TABLE_NAME = "Exam";
    public static final String ID = BaseColumns._ID;
    public static final String KEY_SERVERID = "SERVERID";
    public static final String KEY_UPDATEDAT = "updatedAT";

    public static final String STUDENT_ID ="student_id";
    public static final String SCHOOL_ID ="school_id";
    public static final String TITLE = "title";
    public static final String DATE ="date";
    public static final String STATUS ="status";

    private DatabaseHelper dbHelper;
    private SQLiteDatabase sqLiteDb;

    private Context HCtx = null;
    /**
     * Taken from the application's static selection when the object is built; a later reassignment
     * of that static field is not seen by this instance.
     */
    BeldetecApplication.Studentdetails details;
    /**
     * SERVERID is UNIQUE and is the constraint CONFLICT_REPLACE acts on; with AUTOINCREMENT a
     * replaced row gets a fresh _id.
     */
    public static final String SCRIPT_CREATE_TABLE ="CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + " ("+ID+" integer primary key autoincrement,"+SCHOOL_ID+" TEXT,"+STUDENT_ID+" TEXT,"
            + TITLE + " TEXT," + KEY_UPDATEDAT + " INTEGER," + DATE +" TEXT,"+ STATUS +" TEXT,"
            + KEY_SERVERID + " TEXT unique)" ;



    public ExamTable(Context context) {
        super(context);
        this.HCtx = context;
        details= BeldetecApplication.selectedStudentDetails;
    }

    public ExamTable open() throws SQLException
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
        contentValues.put(STUDENT_ID, details.student_id);
        contentValues.put(SCHOOL_ID, details.school_id);
        contentValues.put(TITLE, o.getExamtitle());
        contentValues.put(DATE, o.getExamdate());
        contentValues.put(STATUS, o.getStatus());
        // server id is made unique per school and student
        contentValues.put(KEY_SERVERID,o.getId()+details.school_id+details.student_id);
        // This stamp goes through dateStringtoInteger, so getMaxTime returns a value on that
        // function's scale.
        contentValues.put(KEY_UPDATEDAT, DayUtil.dateStringtoInteger(o.getUpdatedAT()));
        // A repeated SERVERID deletes the old row before inserting, so resyncs overwrite rather
        // than duplicate; returns the new row id, or -1 on failure.
        rowId=database.insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        database.close();
        return rowId;
    }

    /**
     * Sorts the student's rows by updatedAT descending and reads only the first; with no matching
     * row the result stays 0.
     */
    public long getMaxTime(){
        SQLiteDatabase database	=	this.getReadableDatabase();

        String order	=	KEY_UPDATEDAT+" DESC";
        String where =  STUDENT_ID+"=?";
        String[] whereArgs = new String[]{String.valueOf(details.student_id)};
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
        // Only status '1' rows for this student are listed, sorted by the date column's text
        // order.
        String where =  STUDENT_ID+"=? AND "+STATUS+"='1'";
        String[] whereArgs = new String[]{String.valueOf(details.student_id)};
        Cursor	c	=	database.query(TABLE_NAME,	null,	where,	whereArgs,	null,	null,	order);
        if(c!=null &&	c.moveToFirst())	{
            for(int i=0;i<c.getCount();i++)	{
                c.moveToPosition(i);
                Holiday exam=null;
                String Title=c.getString(c.getColumnIndexOrThrow(TITLE));
                String examDate=c.getString(c.getColumnIndexOrThrow(DATE));
                // Holiday gets the local _id, not the server id.
                int Id=c.getInt(c.getColumnIndexOrThrow(ID));
                try {
                    exam=new	Holiday(Title,examDate,Id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null is added when the constructor throws, so list positions match cursor
                // rows.
                result.add(i,exam);
            }
        }
        if(c!=null)
            c.close();
        database.close();
        return result;
    }
}
