/*
 * Caches syllabus entries for the selected student in the "Syllabus" table. insertOrUpdate stores
 * one entry tagged with the student and school, getSyllabus lists the student's active entries,
 * and getMaxTime gives the newest stored update time. Each of these opens and closes its own
 * database, while clean() needs open() to have run first.
 */
package com.app.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.app.data.dao.Syllabus;
import com.app.network.base.NetworkConfig;
import com.app.utils.DayUtil;
import com.beldetec.app.BeldetecApplication;

import java.util.ArrayList;

public class SyllabusTable extends DatabaseHelper {

	static final String TAG = SyllabusTable.class.getName();
	static final boolean LOG_DEBUG = true;
	private Context HCtx = null;
	private SQLiteDatabase sqLiteDb;
	private DatabaseHelper dbHelper;

	public static final String ID = "_id";
	public static final String TITLE = "title";
	public static final String PATH = "DownloadPath";
	public static final String STATUS = "status";
	public static final String KEY_UPDATEDAT = "updatedAT";
	public static final String SCHOOL_ID = "school_id";
	public static final String KEY_SERVERID = "SERVERID";


	public static final String STUDENT_ID = "student_id";
	public static final String DISCRIPTION = "discription";

	/**
	 * Taken from the application's selected student at construction; both its student id and
	 * school id go into every row.
	 */
	BeldetecApplication.Studentdetails details;

	public static final String TABLE_NAME = "Syllabus";
	/**
	 * SERVERID is unique, which lets CONFLICT_REPLACE in insertOrUpdate overwrite an entry, while
	 * _id is only an autoincrement counter.
	 */
	public static final String SCRIPT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ ID + " integer primary key autoincrement," + STUDENT_ID
			+ " TEXT," + SCHOOL_ID
			+ " TEXT," + TITLE
			+ " TEXT,"
			+ STATUS
			+ " INTEGER,"
			+ KEY_UPDATEDAT
			+ " INTEGER,"
			+ PATH
			+ " TEXT,"
			+ DISCRIPTION
			+ " TEXT,"
			+ KEY_SERVERID
			+ " TEXT unique)";

	public SyllabusTable(Context ctx) {
		super(ctx);
		HCtx = ctx;
		details = BeldetecApplication.selectedStudentDetails;
	}

	public SyllabusTable open() throws SQLException {
		dbHelper = new DatabaseHelper(HCtx);
		sqLiteDb = dbHelper.getWritableDatabase();
		return this;
	}

	public void clean()
	{
		sqLiteDb.delete(SyllabusTable.TABLE_NAME, null, null);
	}

	@Override
	public void close() {
		dbHelper.close();
	}

	public long insertOrUpdate(Syllabus syllabus) {
		SQLiteDatabase sqLiteDb = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(SyllabusTable.STUDENT_ID, details.student_id);
		values.put(SyllabusTable.SCHOOL_ID, details.school_id);
		values.put(SyllabusTable.TITLE, syllabus.getTitle());
		values.put(SyllabusTable.DISCRIPTION, syllabus.getDiscription());
		Log.e("PathSyllabus", NetworkConfig.SyllabusURL+syllabus.getPath());
		// The stored path is NetworkConfig.SyllabusURL followed by the server's path, so
		// getSyllabus hands out the prefixed string.
		values.put(SyllabusTable.PATH, NetworkConfig.SyllabusURL+syllabus.getPath());
		values.put(SyllabusTable.STATUS, syllabus.getStatus());
		values.put(SyllabusTable.KEY_UPDATEDAT,		DayUtil.updatedATStringtoInteger(syllabus.getUpdatedAT()));

		// unique key per syllabus, school and student
		values.put(SyllabusTable.KEY_SERVERID,syllabus.getId()+details.school_id+details.student_id);

		// The three values are joined as text; for example, id 12, school 3 and student 45 give
		// "12345". On a matching key SQLite deletes the old row and inserts a new one with a fresh
		// _id. That _id is returned, or -1 on error.
		long index =sqLiteDb.insertWithOnConflict(SyllabusTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);

		sqLiteDb.close();
		return index;
	}

	public ArrayList<Syllabus> getSyllabus()
	{
		ArrayList<Syllabus> result = new ArrayList<Syllabus>();
		SQLiteDatabase sqLiteDb = this.getReadableDatabase();
		Syllabus syllabus = null;
		String[] args = new String[]{String.valueOf(details.student_id)};

		String selelction = STUDENT_ID + "=? AND " + STATUS+"='1'";

		// Only status 1 rows count, and since no sort order is given, rows come back in whatever
		// order SQLite returns them.
		Cursor cursor = sqLiteDb.query(TABLE_NAME, null, selelction, args, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {

			for (int i = 0; i < cursor.getCount(); i++) {

				cursor.moveToPosition(i);

				syllabus = null;

				String Title = cursor.getString(cursor.getColumnIndexOrThrow(SyllabusTable.TITLE));
				String Discription = cursor.getString(cursor.getColumnIndexOrThrow(SyllabusTable.DISCRIPTION));
				String downloadPath = cursor.getString(cursor.getColumnIndexOrThrow(SyllabusTable.PATH));

				try {
					syllabus = new Syllabus(Title,Discription,downloadPath);
				} catch (Exception m) {
					m.printStackTrace();
				}

				// A syllabus whose constructor threw is still added, as null.
				result.add(i, syllabus);
			}
		}
		if (cursor != null)
			cursor.close();

		sqLiteDb.close();

		return result;
	}

	/**
	 * Returns the newest updatedAT among the student's rows, or 0 when there are none; for
	 * example, rows at 900 and 1200 give 1200.
	 */
	public long getMaxTime() {

		long addedtime = 0;
		SQLiteDatabase sqLiteDb = this.getReadableDatabase();
		String[] args = new String[]{String.valueOf(details.student_id)};

		String sortORder = SyllabusTable.KEY_UPDATEDAT + " DESC";
		String selelction =   SyllabusTable.STUDENT_ID + "=?";

		Cursor cursor = sqLiteDb.query(TABLE_NAME, null, selelction, args, null, null, sortORder);


		if (cursor != null && cursor.moveToFirst()) {
			cursor.moveToPosition(0);
			addedtime = cursor.getLong(cursor.getColumnIndexOrThrow(SyllabusTable.KEY_UPDATEDAT));
		}
		if (cursor != null)
			cursor.close();
		sqLiteDb.close();
		return addedtime;
	}

}
