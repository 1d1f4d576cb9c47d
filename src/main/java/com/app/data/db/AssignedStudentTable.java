/*
 * Stores and reads the students assigned to the currently selected student record, in the
 * assignedStudent table of the shared db_school database. Each row is keyed by the student's id
 * and tagged with the staff_id and school_id held by BeldetecApplication.selectedStudentDetails
 * when the object is built. insertOrUpdate writes rows, and getStudentList reads back those with
 * that staff id and status '1'. open(), clean() and close() use a separate helper connection,
 * while the other methods open and close this helper's own database inside each call.
 */
package com.app.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.app.data.dao.Student;
import com.beldetec.app.BeldetecApplication;

import java.util.ArrayList;

public class AssignedStudentTable extends DatabaseHelper {
    public static final String ID = "_id";
    public static final String STAFF_ID = "staff_id";
    public static final String SCHOOL_ID = "school_id";
    public static final String FNAME = "fname";
    public static final String LNAME = "lname";
    public static final String LOCATION = "location";
    public static final String STATUS = "status";
    static final boolean LOG_DEBUG = true;
    static final String TAG = AssignedStudentTable.class.getName();
    public static final String TABLE_NAME = "assignedStudent";
    /**
     * Run by DatabaseHelper in onCreate and when upgrading from a version below 4; _id is the
     * primary key, so each student id has at most one row.
     */
    public static final String SCRIPT_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS assignedStudent (_id INTEGER PRIMARY KEY,staff_id TEXT,school_id TEXT,location TEXT,lname TEXT,status TEXT,fname TEXT)";
    private Context HCtx = null;
    /**
     * sqLiteDb and dbHelper are set only by open(); clean() uses the first and close() the second,
     * so calling either before open() fails with a NullPointerException.
     */
    private SQLiteDatabase sqLiteDb;
    private DatabaseHelper dbHelper;

    BeldetecApplication.Studentdetails details;

    /**
     * Holds the object in BeldetecApplication.selectedStudentDetails at construction time;
     * reassigning that field later does not change what this instance filters on.
     */
    public AssignedStudentTable(Context ctx) {
        super(ctx);
        this.HCtx = ctx;
        details = BeldetecApplication.selectedStudentDetails;

    }

    public AssignedStudentTable open() throws SQLException {
        dbHelper = new DatabaseHelper(HCtx);
        sqLiteDb = dbHelper.getWritableDatabase();
        return this;
    }
    public void clean(){
        sqLiteDb.delete(TABLE_NAME,null,null);
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * The staff_id and school_id columns come from the stored selected details, not from the
     * student, so these rows match later reads only while the same staff id is selected. With _id
     * as the primary key and replace on conflict, writing student 42 twice leaves one row holding
     * the second call's values; the return is the row id, or -1 on error.
     */
    public long insertOrUpdate(Student student) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(STAFF_ID,details.student_id);
        values.put(SCHOOL_ID,details.school_id);
        values.put(FNAME, student.first_name);
        values.put(LOCATION, student.location);
        values.put(ID, student.student_id);
        values.put(LNAME, student.last_name);
        values.put(STATUS, student.status);
        if (LOG_DEBUG) Log.e(TAG, "title : " + student.first_name);
        long id = db.insertWithOnConflict(TABLE_NAME, null,
                values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
        return id;
    }

    /**
     * Sorts this staff id's rows by lname descending and reads the first row's lname as a long;
     * with no matching rows it returns 0.
     */
    public long getMaxTime() {
        String orderBy = LNAME + " DESC";
        SQLiteDatabase db = this.getReadableDatabase();
        String query = STAFF_ID + "=?";
        String[] args = new String[]{String.valueOf(details.student_id)};
        Cursor cursor = db.query(TABLE_NAME, null, query, args, null, null, orderBy);
        Long max_updetedat = 0L;
        if (cursor != null && cursor.moveToFirst()) {
            if (LOG_DEBUG)
                cursor.moveToPosition(0);
            max_updetedat = cursor.getLong(cursor.getColumnIndexOrThrow(LNAME));
        }
        if (cursor != null)
            cursor.close();
        db.close();
        return max_updetedat;

    }


    /**
     * Deletes every row of the table, whatever its staff id, through this helper's own connection,
     * so open() is not needed first.
     */
    public void truncateTable() {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete(TABLE_NAME, null, null);
        Log.e(TAG, "trunched");
        db.close();

    }

    public ArrayList<Student> getStudentList() {
        ArrayList<Student> result = new ArrayList<Student>();
        SQLiteDatabase db = this.getReadableDatabase();
        // status has TEXT affinity, so a status written as the number 1 is stored as '1' and
        // matches this literal.
        String query = STAFF_ID + "=? AND " + STATUS + "='1' ";
        String[] args = new String[]{String.valueOf(details.student_id)};
        Cursor cursor = db.query(TABLE_NAME, null, query, args, null, null, null);
        String studentId, schoolId, firstName, lastName;
        if (cursor != null && cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                if (LOG_DEBUG)
                    cursor.moveToPosition(i);

                Student student;
                schoolId = cursor.getString(cursor.getColumnIndexOrThrow(SCHOOL_ID));
                firstName = cursor.getString(cursor.getColumnIndexOrThrow(FNAME));
                lastName = cursor.getString(cursor.getColumnIndexOrThrow(LNAME));
                studentId = cursor.getString(cursor.getColumnIndexOrThrow(FNAME));
                studentId = cursor.getString(cursor.getColumnIndexOrThrow(ID));
                student = null;
                try {
                    student = new Student(firstName, lastName, studentId, schoolId);
                } catch (Exception exception) {
                    exception.printStackTrace();
 
                }
                // If the Student constructor throws, null is added at index i, so the list keeps
                // one entry per matching row in cursor order.
                result.add(i, student);
            }
        }
        if (cursor != null)
            cursor.close();
        db.close();
        return result;
    }



}
