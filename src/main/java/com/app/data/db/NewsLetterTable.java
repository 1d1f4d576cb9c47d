/*
 * Caches newsletters for the current school in the NewsLetter table, including whether an item is
 * a PDF and the PDF's path and description. insertOrUpdate writes a server record and replaces any
 * row with the same server id. getList returns active items newest first by creation date, and
 * getMaxTime gives the newest update stamp for the school. The ALTER statements add the three PDF
 * columns to an existing table that lacks them, each defaulting to an empty string. The per-call
 * methods open and close their own database, while clean() and close() use the helper built by
 * open().
 */
package com.app.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.app.data.dao.NewsLetter;
import com.app.utils.DayUtil;
import com.beldetec.app.BeldetecApplication;

import java.util.ArrayList;

public class NewsLetterTable extends DatabaseHelper {
    static final String TAG = NewsLetterTable.class.getName();
    static final boolean LOG_DEBUG = true;

    public static final String TABLE_NAME = "NewsLetter";

    public static final String STUDENT_ID = "student_id";
    public static final String ID = BaseColumns._ID;
    public static final String TITLE = "title";
    public static final String DISCRIPTION = "discription";
    public static final String KEY_UPDATEDAT = "updatedAT";
    /**
     * The created-on value lives in a column named date; getList sorts on it.
     */
    public static final String KEY_CREATEDON = "date";
    public static final String STATUS = "status";

    public static String ISPDF = "IsPDF";
    public static String PDF_PATH = "PDFPath";
    public static String PDF_DESCRIPTION = "PDFDescription";

    private DatabaseHelper dbHelper;
    private SQLiteDatabase sqLiteDb;
    private Context HCtx = null;
    BeldetecApplication.Studentdetails details;
    /**
     * _id is the server id, the key that CONFLICT_REPLACE acts on in insertOrUpdate.
     */
    public static final String SCRIPT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + " (" + ID + " INTEGER PRIMARY KEY," + STUDENT_ID + " TEXT,"
            +TITLE + " TEXT," +
            ISPDF + " TEXT," +
            PDF_PATH + " TEXT," +
            PDF_DESCRIPTION + " TEXT," +
            STATUS + " INTEGER," + KEY_UPDATEDAT + " INTEGER,"
            + KEY_CREATEDON + " INTEGER," + DISCRIPTION + " TEXT)";
    /**
     * Each ALTER adds one column; running one on a table that already has that column fails with a
     * duplicate column error, so they apply only to tables built without the PDF fields.
     */
    public static String ALTER_FOR_IS_PDF = "ALTER TABLE " + TABLE_NAME
            + " ADD COLUMN " + ISPDF + " TEXT NULL DEFAULT ''";

    public static String ALTER_FOR_PDF_PATH = "ALTER TABLE " + TABLE_NAME
            + " ADD COLUMN " + PDF_PATH + " TEXT NULL DEFAULT ''";
    public static String ALTER_FOR_PDF_DESC = "ALTER TABLE " + TABLE_NAME
            + " ADD COLUMN " + PDF_DESCRIPTION + " TEXT NULL DEFAULT ''";


    public NewsLetterTable(Context context) {
        super(context);
        this.HCtx = context;
        details = BeldetecApplication.selectedStudentDetails;
    }

    public NewsLetterTable open() throws SQLException {
        dbHelper = new DatabaseHelper(HCtx);
        sqLiteDb = dbHelper.getWritableDatabase();
        return this;
    }

    public void clean() {
        // Unlike the other tables, clean() opens the helper itself when open() has not been
        // called, so it works on a fresh instance.
        if (sqLiteDb == null) open();
        sqLiteDb.delete(TABLE_NAME, null, null);
    }

    @Override
    public void close() {
        dbHelper.close();
    }

    public long insertOrUpdate(NewsLetter o) {
        SQLiteDatabase database = getWritableDatabase();
        long rowId;
        ContentValues contentValues = new ContentValues();
        // The school id goes into the student_id column, so every filter here is per school.
        contentValues.put(STUDENT_ID, details.school_id);
        contentValues.put(TITLE, o.getTitle());
        contentValues.put(ISPDF, o.getIsPdf());
        contentValues.put(PDF_PATH, o.getPdfPath());
        contentValues.put(PDF_DESCRIPTION, o.getPdfDescription());
        contentValues.put(DISCRIPTION, o.getDescription());
        // The created-on value is stored as given, with no DayUtil conversion, so getList's
        // descending sort orders it in whatever form the server sends.
        contentValues.put(KEY_CREATEDON, o.getCreatedOn());
        contentValues.put(ID, o.getId());
        contentValues.put(KEY_UPDATEDAT, DayUtil.updatedATStringtoInteger(o.getUpdatedAT()));
        contentValues.put(STATUS, o.getStatus());
        // Returns the row id, equal to the server id, or -1 on failure.
        rowId = database.insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        database.close();
        return rowId;
    }

    public long getMaxTime() {
        SQLiteDatabase database = this.getReadableDatabase();
        String order = KEY_UPDATEDAT + " DESC";
        String where = STUDENT_ID + "=?";
        String[] whereArgs = new String[]{String.valueOf(details.school_id)};
        long lastRefreshtime = 0;
        Cursor c = database.query(TABLE_NAME, null, where, whereArgs, null, null, order);
        if (c != null && c.moveToFirst()) {
            c.moveToPosition(0);
            lastRefreshtime = c.getLong(c.getColumnIndexOrThrow(KEY_UPDATEDAT));
            DayUtil.updatedATIntToString(lastRefreshtime);
        }
        if (c != null)
            c.close();
        database.close();
        return lastRefreshtime;
    }


    public ArrayList<NewsLetter> getList() {
        ArrayList<NewsLetter> result = new ArrayList<NewsLetter>();
        SQLiteDatabase database = this.getReadableDatabase();
        String order = KEY_CREATEDON + " DESC";
        // Only rows with status '1' for this school are returned.
        String where = STUDENT_ID + "=? AND " + STATUS + "='1'";
        String[] whereArgs = new String[]{String.valueOf(details.school_id)};
        Cursor c = database.query(TABLE_NAME, null, where, whereArgs, null, null, order);
        if (c != null && c.moveToFirst()) {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                NewsLetter newsLetter = null;
                String Title = c.getString(c.getColumnIndexOrThrow(TITLE));
                String IsPDF = c.getString(c.getColumnIndexOrThrow(ISPDF));
                String PDFPath = c.getString(c.getColumnIndexOrThrow(PDF_PATH));
                String PDFDesc = c.getString(c.getColumnIndexOrThrow(PDF_DESCRIPTION));
                String Discription = c.getString(c.getColumnIndexOrThrow(DISCRIPTION));
                // Read as a string regardless of the column's INTEGER type.
                String Date = c.getString(c.getColumnIndexOrThrow(KEY_CREATEDON));
                try {
                    newsLetter = new NewsLetter(Title, Discription, Date, IsPDF,PDFPath,PDFDesc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null is kept when the constructor throws, so list positions follow the cursor.
                result.add(i, newsLetter);
            }
        }
        if (c != null)
            c.close();
        database.close();
        return result;
    }




}
