/*
 * Caches announcements for the selected student in the SQLite table Announcement. insertOrUpdate
 * converts the date strings to integers through DayUtil and upserts on a unique key built from the
 * announcement id, school id and student id. getAnnouncementList returns the matching rows, newest
 * date first, and getMaxTime gives the latest update time stored for the student. Each of these
 * three opens and closes its own handle, while clean opens a separate cached handle when it needs
 * one.
 */
package com.app.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.app.data.dao.Announcement;
import com.app.utils.DayUtil;
import com.beldetec.app.BeldetecApplication;

import java.text.ParseException;
import java.util.ArrayList;

public class AccouncementTable extends DatabaseHelper {

    public static final String TABLE_NAME = "Announcement";

    public static final String SCHOOL_ID = "school_id";
    public static final String STUDENT_ID = "student_id";
    public static final String TITLE = "title";
    public static final String ANNDATE = "ann_date";
    public static final String KEY_UPDATEDAT = "updatedAT";
    public static final String STATUS = "status";
    public static final String DISCRIPTION = "discription";
    public static final String ID = "_id";
    /**
     * Unique column; insertOrUpdate fills it with the announcement id, school id and student id
     * joined together, so the same announcement stored for two students gives two rows.
     */
    public static final String KEY_SERVERID = "SERVERID";
    public static final String END_DATE="endDate";

    public static final String SCRIPT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS Announcement ("
            + ID + " integer primary key autoincrement,"
            + STATUS + " TEXT,"
            + SCHOOL_ID + " TEXT,"
            + STUDENT_ID + " TEXT,"
            + TITLE + " TEXT,"
            + KEY_UPDATEDAT + " INTEGER,"
            + ANNDATE + " INTEGER,"
            + END_DATE + " INTEGER,"
            + DISCRIPTION + " TEXT,"
            + KEY_SERVERID + " TEXT unique)";


    /**
     * Statement that adds the endDate column, with an empty-string default, to an Announcement
     * table that lacks it.
     */
    public static String ALTER_FOR_END_DATE="ALTER TABLE "    + TABLE_NAME + " ADD COLUMN "    + END_DATE + " INTEGER NULL DEFAULT ''";



    public static final int Student_int=0;

    static final boolean LOG_DEBUG = true;
    static final String TAG = Announcement.class.getName();
    private SQLiteDatabase sqLiteDb;
    private Context HCtx = null;
    private DatabaseHelper dbHelper;
    BeldetecApplication.Studentdetails details;

    public AccouncementTable(Context ctx) {
        super(ctx);
        this.HCtx = ctx;
        details=BeldetecApplication.selectedStudentDetails;
    }

    public AccouncementTable open() throws SQLException {
        dbHelper = new DatabaseHelper(HCtx);
        sqLiteDb = dbHelper.getWritableDatabase();
        return this;
    }

    public void clean() {
        // Opens the cached handle when it is missing, so unlike the sibling tables this can run
        // before open(); it deletes rows for every student.
        if(sqLiteDb==null)open();
        sqLiteDb.delete(TABLE_NAME, null, null);
    }

    @Override
    public void close() {
        dbHelper.close();
    }


    public long insertOrUpdate(Announcement announcement) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(STUDENT_ID, details.student_id);
        cv.put(TITLE, announcement.getTitle());
        cv.put(DISCRIPTION, announcement.getDescription());
        // personal messages are dated by their update time
        if(announcement.title.equalsIgnoreCase("Pesrsonel Message")){
            cv.put(ANNDATE, DayUtil.updatedATStringtoInteger(announcement.getUpdatedAT()));
        }
        else{
            cv.put(ANNDATE, DayUtil.dateStringtoInteger(announcement.getAnn_date()));
        }

        // The end date goes through the same date conversion, so getAnnouncementList can compare
        // it with an integer cutoff.
        cv.put(END_DATE, DayUtil.dateStringtoInteger(announcement.getEndDate()));
        cv.put(STATUS,announcement.getStatus());
        cv.put(KEY_UPDATEDAT, DayUtil.updatedATStringtoInteger(announcement.getUpdatedAT()));
        // For example, announcement id 7, school 3 and student 12 give the key 7312; storing that
        // announcement again hits the unique constraint, and CONFLICT_REPLACE replaces the old row
        // with a new one that gets a new autoincrement _id.
        cv.put(KEY_SERVERID,announcement.getId()+details.school_id+details.student_id);
        cv.put(SCHOOL_ID,details.school_id);

        Log.e(TAG,"title : "+announcement.getTitle());
        Log.e(TAG,"discription : "+announcement.getDescription());
        Log.e(TAG,"andate : "+announcement.getAnn_date());
        long rowId = db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
        return rowId;
    }


    public ArrayList<Announcement> getAnnouncementList() {
        ArrayList<Announcement> temp = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Log.e("StudentID",details.student_id);
        // Newest announcement date comes first, and ties go to the newest update time.
        final String orderBy = ANNDATE + " DESC, " + KEY_UPDATEDAT + " DESC";
        // AND binds tighter than OR, so this reads as (student matches AND status is 1 AND endDate
        // after the cutoff) OR (title is Pesrsonel Message AND student matches); personal messages
        // are therefore returned whatever their status or end date.
        final String selection =  STUDENT_ID + "=?" +" AND "+STATUS+"="+"'" + 1 + "'"+ " AND "+END_DATE+">?"
                +" OR "+"("+TITLE+"="+"'" + "Pesrsonel Message" +"'"+ " AND "+STUDENT_ID+"=?"+")";
        // The arguments fill the three placeholders in order: the student id, the
        // DayUtil.LastDate() cutoff as text, and the student id again.
        final String[] selectionArgs = new String[]{details.student_id, String.valueOf(DayUtil.LastDate()), details.student_id};

        Log.e("Selection",selection);

        Cursor idCursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, orderBy);
        if (idCursor != null && idCursor.moveToFirst()) {
            for (int i = 0; i < idCursor.getCount(); i++) {
                idCursor.moveToPosition(i);
                Announcement acc=null;
                String Title = idCursor.getString(idCursor.getColumnIndexOrThrow(TITLE));
                String Discription = idCursor.getString(idCursor.getColumnIndexOrThrow(DISCRIPTION));

                long date=idCursor.getLong(idCursor.getColumnIndexOrThrow(ANNDATE));
                // The stored integer date is turned back into text because the Announcement
                // constructor takes the date as a string.
                String AnnDate=DayUtil.dateIntToString(date);

                try {
                    // If the constructor throws ParseException, acc stays null, and the null is
                    // still added at position i.
                    acc = new Announcement(true,Title, Discription, AnnDate);
                } catch (ParseException e2) {
                    e2.printStackTrace();
                }
                temp.add(i, acc);
            }
        }
        if (idCursor != null)
            idCursor.close();
        db.close();

        return temp;
    }

    /**
     * Returns the largest updatedAT stored for the selected student_id by sorting descending and
     * reading the first row, or 0 when the student has no rows.
     */
    public long getMaxTime() {
        SQLiteDatabase db = this.getReadableDatabase();
        final String orderBy = KEY_UPDATEDAT + " DESC";
        final String selection = STUDENT_ID+"=?";
        final String[] selectionArgs = new String[]{details.student_id};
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
