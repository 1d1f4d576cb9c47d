/*
 * Stores help entries in the help table and reads back a single active entry for the current
 * school. insertOrUpdate writes a server record keyed by its server id. getAbout returns the first
 * active entry, and getMaxTime returns the newest update stamp so the caller has a point to
 * refresh from. These three methods open and close their own database on each call.
 */
package com.app.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.app.data.dao.Help;
import com.app.utils.DayUtil;
import com.beldetec.app.BeldetecApplication;

public class HelpTable extends DatabaseHelper{
    static final String TAG = HelpTable.class.getName();
    static final boolean LOG_DEBUG = true;

    public static final String TABLE_NAME = "help";

    public static final String STUDENT_ID ="student_id";
    public static final String ID = BaseColumns._ID;
    public static final String TITLE = "title";
    public static final String DISCRIPTION = "discription";
    public static final String STATUS ="status";
    public static final String KEY_UPDATEDAT = "updatedAT";
    private DatabaseHelper dbHelper;
    private SQLiteDatabase sqLiteDb;
    private Context HCtx = null;
    BeldetecApplication.Studentdetails details;
    /**
     * _id holds the server id directly, so CONFLICT_REPLACE in insertOrUpdate swaps out a row when
     * the same id is written again.
     */
    public static final String SCRIPT_CREATE_TABLE ="CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + " (" + ID + " INTEGER PRIMARY KEY," + STUDENT_ID +" TEXT,"+ TITLE + " TEXT,"+STATUS+" INTEGER,"+ KEY_UPDATEDAT +" INTEGER,"
            +DISCRIPTION+ " TEXT)" ;



    public HelpTable(Context context) {
        super(context);
        this.HCtx = context;
        details= BeldetecApplication.selectedStudentDetails;
    }

    /**
     * Creates a separate helper whose writable handle clean() uses and which close() closes;
     * clean() and close() throw NullPointerException until this has run.
     */
    public HelpTable open() throws SQLException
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

    /** insert or update help entry in local db; rows are keyed by school id*/
    public long insertOrUpdate(Help o){
        SQLiteDatabase	database = getWritableDatabase();
        long rowId;
        ContentValues	contentValues = new	ContentValues();
        contentValues.put(STUDENT_ID, details.school_id);
        contentValues.put(TITLE, o.getTitle());
        contentValues.put(DISCRIPTION,o.getContent());
        contentValues.put(ID, o.getId());

        contentValues.put(KEY_UPDATEDAT, DayUtil.updatedATStringtoInteger(o.getUpdatedAT()));
        contentValues.put(STATUS, o.getStatus());
        // Returns the row id, which equals o.getId() here because _id is the INTEGER PRIMARY KEY,
        // or -1 when the insert fails.
        rowId= database.insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        database.close();
        return rowId;
    }

    public Help getAbout(){
        SQLiteDatabase	database = this.getReadableDatabase();
        Help about		=	null;
        String where =  STUDENT_ID+"=? AND "+STATUS+"='1'";
        String[] whereArgs = new String[]{String.valueOf(details.school_id)};
        // No ORDER BY is given, so when several active rows share the school id the row returned
        // is whichever SQLite yields first.
        Cursor	c	=	database.query(TABLE_NAME,	null,	where,	whereArgs,	null,	null,	null);
        if(c!=null &&	c.moveToFirst())	{

            String Name=c.getString(c.getColumnIndexOrThrow(TITLE));
            String Discription=c.getString(c.getColumnIndexOrThrow(DISCRIPTION));


            try {
                about		= new	Help(Name,Discription);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(c!=null)
            c.close();
        database.close();
        // Null when no active row matches or the Help constructor throws.
        return about;
    }



    /**
     * Newest updatedAT for the school by descending sort, or 0 when the table holds no row for it.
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

}
