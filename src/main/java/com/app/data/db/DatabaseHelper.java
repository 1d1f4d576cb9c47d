/*
 * Owns the db_school SQLite database at schema version 7: onCreate builds every table on a fresh
 * install, and onUpgrade brings an older file forward. Table classes such as AssignedStudentTable
 * and EventTable extend this helper and pass the same name and version. They therefore all work on
 * one file, and whichever of them opens it first triggers creation or upgrade. Some table scripts
 * come from constants on those classes, so changing a column there changes both the fresh schema
 * and the upgrade path.
 */
package com.app.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DatabaseHelper extends SQLiteOpenHelper {


    public static final String Student_table = "student";
    public static final String Notifications_table = "notifications";
    private static final String DATABASE_NAME = "db_school";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion, so
     * a matching oldVersion < N block must be added there for each new step.
     */
    private static final int DATABASE_VERSION = 7;

    /**
     * The trailing numbers give each column's zero-based position in the table, which is where a
     * cursor over a full-row query returns it.
     */
    private static final String TABLE_1_CREATE = "create table " + Student_table
            + "(" + "sr_no integer primary key autoincrement, " + // 0
            "school_id text, " + // 1
            "school_name text," + // 2
            "school_profile_pic text," + // 3
            "school_email text," + // 4
            "school_call text," + // 5
            "school_address text," + // 6
            "school_city text," + // 7
            "school_state text," + // 8
            "student_id text," + // 9
            "student_name text," + // 10
            "student_email text," + // 11
            "student_phone text," + // 12
            "student_pic text," + // 13
            "student_dob text," + // 14
            "student_gender text," + // 15
            "student_location text," + // 16
            "grade_id text," + // 17
            "course_id text," + // 18
            "section_id text" + // 19


            ");";

    /**
     * The filter columns default to the text '0' and isRead defaults to 0, so a row inserted with
     * only message and type is unread and carries '0' for school, grade and section.
     */
    private static final String TABLE_2_CREATE = "create table " + Notifications_table
            + "(" + "sr_no integer primary key autoincrement, " + // 0
            "message text," + // 1
            "type text," + // 2
            "school_id text default '0',"+ // 3
            "grade_id text default '0', " + // 4
            "section_id text default '0',"+ // 5
            "isRead integer default 0"+ // 6
            ");";

    /**
     * Every table class reaches this through super(ctx), so each instance is a separate helper
     * object on the same file.
     */
    public DatabaseHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * Runs only when no database file exists yet. The student and notifications scripts have no IF
     * NOT EXISTS, so running them against existing tables would fail, while the remaining scripts
     * are guarded.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_1_CREATE);
        db.execSQL(TABLE_2_CREATE);
        // The Announcement, Notice, PrincipleDesk, Syllabus, Exam, TimeTable and other inline
        // scripts here are repeated word for word in onUpgrade, so a column change must be made in
        // both places.
        db.execSQL("CREATE TABLE IF NOT EXISTS Announcement (_id integer primary key autoincrement,status TEXT,school_id TEXT,student_id TEXT,title TEXT,updatedAT INTEGER,ann_date INTEGER,endDate INTEGER,discription TEXT,SERVERID TEXT unique)");
        db.execSQL("CREATE TABLE IF NOT EXISTS Notice (_id INTEGER PRIMARY KEY,student_id TEXT,title TEXT,status INTEGER,updatedAT INTEGER,notice_date INTEGER,notice_end_date INTEGER,discription TEXT)");
        db.execSQL(EventTable.SCRIPT_CREATE_TABLE);
        db.execSQL("CREATE TABLE IF NOT EXISTS PrincipleDesk (_id INTEGER PRIMARY KEY,student_id TEXT,name TEXT,status INTEGER,updatedAT INTEGER,email TEXT,phone TEXT,profileurl TEXT,discription TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS Syllabus (_id integer primary key autoincrement,student_id TEXT,school_id TEXT,title TEXT,status INTEGER,updatedAT INTEGER,DownloadPath TEXT,discription TEXT,SERVERID TEXT unique)");
        db.execSQL(NewsLetterTable.SCRIPT_CREATE_TABLE);
        db.execSQL("CREATE TABLE IF NOT EXISTS about (_id INTEGER PRIMARY KEY,student_id TEXT,title TEXT,status INTEGER,updatedAT INTEGER,discription TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS help (_id INTEGER PRIMARY KEY,student_id TEXT,title TEXT,status INTEGER,updatedAT INTEGER,discription TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS Holiday (_id INTEGER PRIMARY KEY ,student_id TEXT,title TEXT,updatedAT INTEGER,date TEXT,status TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS Exam (_id integer primary key autoincrement,school_id TEXT,student_id TEXT,title TEXT,updatedAT INTEGER,date TEXT,status TEXT,SERVERID TEXT unique)");
        db.execSQL("CREATE TABLE IF NOT EXISTS TimeTable (_id integer primary key autoincrement,school_id TEXT,student_id TEXT,day TEXT,updatedAT INTEGER,p1 TEXT,p2 TEXT,p3 TEXT,p4 TEXT,p5 TEXT,p6 TEXT,p7 TEXT,p8 TEXT,p9 TEXT,p10 TEXT,p11 TEXT,p12 TEXT,status TEXT,SERVERID TEXT unique)");
        db.execSQL("CREATE TABLE IF NOT EXISTS polls (_id integer primary key autoincrement,student_id TEXT,STATUS TEXT,server_id TEXT,answered INTEGER,updatedAT INTEGER,title TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS options (_id INTEGER PRIMARY KEY ,student_id TEXT,option_id TEXT,poll_id TEXT,title TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS Album (_id integer primary key autoincrement,student_id TEXT,server_id TEXT,Thumbanail TEXT,status TEXT,updatedAT INTEGER,title TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS Images (_id INTEGER PRIMARY KEY ,student_id TEXT,image_id TEXT,album_id TEXT,path TEXT,status TEXT,updatedAT INTEGER,title TEXT)");
        db.execSQL(AssignedStudentTable.SCRIPT_CREATE_TABLE);



    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        // A database from before version 4 has only the student and notifications tables. These
        // statements create the others in their current form, which already holds the columns
        // that the later steps add, so such an upgrade ends here.
        if (oldVersion < 4) {
            db.execSQL("CREATE TABLE IF NOT EXISTS Announcement (_id integer primary key autoincrement,status TEXT,school_id TEXT,student_id TEXT,title TEXT,updatedAT INTEGER,ann_date INTEGER,endDate INTEGER,discription TEXT,SERVERID TEXT unique)");
            db.execSQL("CREATE TABLE IF NOT EXISTS Notice (_id INTEGER PRIMARY KEY,student_id TEXT,title TEXT,status INTEGER,updatedAT INTEGER,notice_date INTEGER,notice_end_date INTEGER,discription TEXT)");
            db.execSQL(EventTable.SCRIPT_CREATE_TABLE);
            db.execSQL("CREATE TABLE IF NOT EXISTS PrincipleDesk (_id INTEGER PRIMARY KEY,student_id TEXT,name TEXT,status INTEGER,updatedAT INTEGER,email TEXT,phone TEXT,profileurl TEXT,discription TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS Syllabus (_id integer primary key autoincrement,student_id TEXT,school_id TEXT,title TEXT,status INTEGER,updatedAT INTEGER,DownloadPath TEXT,discription TEXT,SERVERID TEXT unique)");
            db.execSQL(NewsLetterTable.SCRIPT_CREATE_TABLE);
            db.execSQL("CREATE TABLE IF NOT EXISTS about (_id INTEGER PRIMARY KEY,student_id TEXT,title TEXT,status INTEGER,updatedAT INTEGER,discription TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS help (_id INTEGER PRIMARY KEY,student_id TEXT,title TEXT,status INTEGER,updatedAT INTEGER,discription TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS Holiday (_id INTEGER PRIMARY KEY ,student_id TEXT,title TEXT,updatedAT INTEGER,date TEXT,status TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS Exam (_id integer primary key autoincrement,school_id TEXT,student_id TEXT,title TEXT,updatedAT INTEGER,date TEXT,status TEXT,SERVERID TEXT unique)");
            db.execSQL("CREATE TABLE IF NOT EXISTS TimeTable (_id integer primary key autoincrement,school_id TEXT,student_id TEXT,day TEXT,updatedAT INTEGER,p1 TEXT,p2 TEXT,p3 TEXT,p4 TEXT,p5 TEXT,p6 TEXT,p7 TEXT,p8 TEXT,p9 TEXT,p10 TEXT,p11 TEXT,p12 TEXT,status TEXT,SERVERID TEXT unique)");
            db.execSQL("CREATE TABLE IF NOT EXISTS polls (_id integer primary key autoincrement,student_id TEXT,STATUS TEXT,server_id TEXT,answered INTEGER,updatedAT INTEGER,title TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS options (_id INTEGER PRIMARY KEY ,student_id TEXT,option_id TEXT,poll_id TEXT,title TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS Album (_id integer primary key autoincrement,student_id TEXT,server_id TEXT,Thumbanail TEXT,status TEXT,updatedAT INTEGER,title TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS Images (_id INTEGER PRIMARY KEY ,student_id TEXT,image_id TEXT,album_id TEXT,path TEXT,status TEXT,updatedAT INTEGER,title TEXT)");
            db.execSQL(AssignedStudentTable.SCRIPT_CREATE_TABLE);
            return;

        }
        // Reached for stored versions 4 and above. The blocks are separate ifs, not else-ifs, so
        // an upgrade from 4 runs the steps for 5, 6 and 7 in order, and an upgrade from 6 runs
        // only the step for 7.
        if(oldVersion < 5){
            Log.d("GK-DB", "Upgrading to DB version 5");
            // After the two location columns are added, every event row is deleted, so events
            // stored before the upgrade are gone and only rows written afterwards carry latitude
            // and longitude.
            db.execSQL(EventTable.ALTER_FOR_LOCATION_LAT);
            db.execSQL(EventTable.ALTER_FOR_LOCATION_LNG);
            /* Reset events table */
            db.delete(EventTable.TABLE_NAME, null, null);
        }
        if(oldVersion < 6) {
            Log.d("GK-DB", "Upgrading to DB version 6");
            // Adds three newsletter columns; a database already at version 6 or 7 has them and
            // skips this step.
            db.execSQL(NewsLetterTable.ALTER_FOR_IS_PDF);
            db.execSQL(NewsLetterTable.ALTER_FOR_PDF_PATH);
            db.execSQL(NewsLetterTable.ALTER_FOR_PDF_DESC);
        }
        if(oldVersion < 7){
            Log.d("GK-DB", "Upgrading to DB version 7");
            // Adds end-date columns to the event, notice and announcement tables through each
            // class's ALTER_FOR_END_DATE statement.
            db.execSQL(EventTable.ALTER_FOR_END_DATE);
            db.execSQL(NoticeTable.ALTER_FOR_END_DATE);
            db.execSQL(AccouncementTable.ALTER_FOR_END_DATE);
        }

    }


}
