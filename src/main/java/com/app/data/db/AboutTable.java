/*
 * Stores and reads About content in the SQLite table about. Rows are keyed by the server id and
 * scoped to the selected student's school_id, which is written into the student_id column.
 * insertOrUpdate upserts a row, getAbout returns the first active row for the school, and
 * getMaxTime gives the newest update time stored for it. Each of these three takes its own handle
 * from the inherited helper and closes it, while clean and close work on a separate handle that
 * only open() creates.
 */
package com.app.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.app.data.dao.About;
import com.app.utils.DayUtil;
import com.beldetec.app.BeldetecApplication;

public class AboutTable extends DatabaseHelper {

    public static final String TABLE_NAME = "about";

    public static final String STUDENT_ID = "student_id";
    public static final String TITLE = "title";
    public static final String KEY_UPDATEDAT = "updatedAT";
    public static final String STATUS = "status";
    public static final String DISCRIPTION = "discription";
    public static final String ID = "_id";

    public static final String SCRIPT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS about ("
            + ID + " INTEGER PRIMARY KEY,"
            + STUDENT_ID + " TEXT,"
            + TITLE + " TEXT,"
            + STATUS + " INTEGER,"
            + KEY_UPDATEDAT + " INTEGER,"
            + DISCRIPTION + " TEXT)";

    static final boolean LOG_DEBUG = true;
    static final String TAG = AboutTable.class.getName();
    private SQLiteDatabase sqLiteDb;
    private Context HCtx = null;
    private DatabaseHelper dbHelper;
    /**
     * The selected student is captured once at construction; reassigning
     * BeldetecApplication.selectedStudentDetails later does not affect this instance.
     */
    BeldetecApplication.Studentdetails details;

    public AboutTable(Context ctx) {
        super(ctx);
        this.HCtx = ctx;
        details= BeldetecApplication.selectedStudentDetails;
    }

    /**
     * Builds a second helper and keeps its writable database in sqLiteDb; clean and close
     * dereference fields that are set only here, so open() must run first.
     */
    public AboutTable open() throws SQLException {
        dbHelper = new DatabaseHelper(HCtx);
        sqLiteDb = dbHelper.getWritableDatabase();
        return this;
    }
    public void clean() {
        // Deletes every row for all schools, not only the selected one.
        sqLiteDb.delete(TABLE_NAME, null, null);
    }

    @Override
    public void close() {
        dbHelper.close();
    }


    public long insertOrUpdate(About about) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(STUDENT_ID, details.school_id);
        cv.put(TITLE, about.getTitle());
        cv.put(DISCRIPTION, about.getContent());
        // The server id becomes the primary key, so CONFLICT_REPLACE below overwrites an earlier
        // row with the same id instead of adding another.
        cv.put(ID,about.getId());
        // Stored as an integer from DayUtil so that getMaxTime can order rows numerically.
        cv.put(KEY_UPDATEDAT, DayUtil.updatedATStringtoInteger(about.getUpdatedAT()));
        cv.put(STATUS,about.getStatus());


        long rowId = db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
        return rowId;
    }


    public About getAbout() {
        SQLiteDatabase db = this.getReadableDatabase();
        About temp= null;
        // Matches rows of the selected school whose status is 1; the status is written inline as
        // '1', while the school id is bound as an argument.
        final String selection = STUDENT_ID+"=?" +" AND "+STATUS+"="+"'" + 1 + "'";
        final String[] selectionArgs = new String[]{details.school_id};
        Cursor idCursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
        if (idCursor != null && idCursor.moveToFirst()) {
            // The loop runs once, so only the first matching row is read; with no match, temp
            // stays null and null is returned.
            for (int i = 0; i < 1; i++) {
                idCursor.moveToPosition(0);
                String Name = idCursor.getString(idCursor.getColumnIndexOrThrow(TITLE));
                String Discription = idCursor.getString(idCursor.getColumnIndexOrThrow(DISCRIPTION));
                try {
                    temp = new About(Name,Discription);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (idCursor != null)
            idCursor.close();
        db.close();
        return temp;
    }

    /**
     * Returns the largest stored updatedAT for the selected school by sorting descending and
     * reading the first row, or 0 when the school has no rows; for example, stored values 5 and 9
     * give 9.
     */
    public long getMaxTime() {
        SQLiteDatabase db = this.getReadableDatabase();
        final String orderBy = KEY_UPDATEDAT + " DESC";
        final String selection = STUDENT_ID+"=?";
        final String[] selectionArgs = new String[]{details.school_id};
        long returnValue = 0;
        Cursor idCursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, orderBy);
        if (idCursor != null && idCursor.moveToFirst()) {
            for (int i = 0; i < 1; i++) {
                idCursor.moveToPosition(i);
                returnValue = idCursor.getLong(idCursor.getColumnIndexOrThrow(KEY_UPDATEDAT));
            }
        }
        if (idCursor != null)
            idCursor.close();
        db.close();
        return returnValue;
    }


}
