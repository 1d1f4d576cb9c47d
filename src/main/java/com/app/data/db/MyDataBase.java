package com.app.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.data.dao.Student;

/**
 * The student (idx 0) and notifications (idx 1) tables of DatabaseHelper. open() before use,
 * close() after.
 */
public class MyDataBase {
    /** Insert columns per idx, in the order of the values passed to insert. */
    static final String[][] COLUMNS = {
            {"school_id", "school_name", "school_profile_pic", "school_email", "school_call",
                    "school_address", "school_city", "school_state", "student_id", "student_name",
                    "student_email", "student_phone", "student_pic", "student_dob", "student_gender",
                    "student_location", "grade_id", "course_id", "section_id"},
            {"message", "type", "school_id", "grade_id", "section_id"}
    };

    private final DatabaseHelper helper;
    private SQLiteDatabase db;

    public MyDataBase(Context context) {
        helper = new DatabaseHelper(context);
    }

    public MyDataBase open() {
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        helper.close();
    }

    /** Every row, in sr_no order. */
    public Cursor fetchAll(String table, int idx) {
        return fetch(table, idx, null);
    }

    public Cursor fetch(String table, int idx, String where) {
        return db.query(table, null, where, null, null, null, "sr_no");
    }

    /** Returns the new sr_no, or -1. */
    public long insert(String table, int idx, String[] values) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < values.length; i++) {
            cv.put(COLUMNS[idx][i], values[i]);
        }
        return db.insert(table, null, cv);
    }

    /** Returns the number of rows changed. */
    public int update(String table, int idx, long rowId, ContentValues values) {
        return db.update(table, values, "sr_no=?", new String[]{String.valueOf(rowId)});
    }

    /** Gives the rows of that school the ids the server now holds for the student. */
    public int updateStudent(String table, int idx, String schoolName, Student student) {
        ContentValues cv = new ContentValues();
        cv.put("school_id", student.school_id);
        cv.put("student_id", student.student_id);
        cv.put("grade_id", student.grade_id);
        cv.put("course_id", student.course_id);
        cv.put("section_id", student.section_id);
        return db.update(table, cv, "school_name=?", new String[]{schoolName});
    }
}
