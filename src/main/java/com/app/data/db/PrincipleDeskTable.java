/*
 * Caches PrincipleDesk entries per school in the "PrincipleDesk" table. insertOrUpdate writes one
 * entry keyed by its server id. getPrincipleDesk reads back an active entry for the selected
 * student's school, and getMaxTime gives the newest stored update time for that school. Each of
 * these opens and closes its own database, while clean() uses sqLiteDb and so relies on open()
 * having been called first.
 */
package com.app.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.app.data.dao.PrincipleDesk;
import com.app.network.base.NetworkConfig;
import com.app.utils.DayUtil;
import com.beldetec.app.BeldetecApplication;

public class PrincipleDeskTable extends DatabaseHelper {

	static final String TAG = PrincipleDeskTable.class.getName();
	static final boolean LOG_DEBUG = true;
	private Context HCtx = null;
	private SQLiteDatabase sqLiteDb;
	private DatabaseHelper dbHelper;

	public static final String ID = "_id";
	public static final String STATUS = "status";


	public static final String STUDENT_ID = "student_id";
	public static final String NAME = "name";
	public static final String DISCRIPTION = "discription";
	public static final String KEY_UPDATEDAT = "updatedAT";
	public static final String PROFILEPIC = "profileurl";
	public static final String PHONE = "phone";
	public static final String EMAIL = "email";

	/**
	 * Read from the application's selected student at construction; its school_id, not the student
	 * id, selects the rows here.
	 */
	BeldetecApplication.Studentdetails details;

	public static final String TABLE_NAME = "PrincipleDesk";
	public static final String SCRIPT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ ID + " INTEGER PRIMARY KEY," + STUDENT_ID
			+ " TEXT," + NAME
			+ " TEXT,"
			+ STATUS
			+ " INTEGER,"
			+ KEY_UPDATEDAT
			+ " INTEGER,"
			+ EMAIL
			+ " TEXT,"
			+ PHONE
			+ " TEXT,"
			+ PROFILEPIC
			+ " TEXT,"
			+ DISCRIPTION
			+ " TEXT)";

	/**
	 * These hold the same table name and int argument that SimpleIntentService passes to
	 * MyDataBase.update.
	 */
	public static final String Student_table = "student";
	public static final int Student_int = 0;

	public PrincipleDeskTable(Context ctx) {
		super(ctx);
		HCtx = ctx;
		details = BeldetecApplication.selectedStudentDetails;
	}

	public PrincipleDeskTable open() throws SQLException {
		dbHelper = new DatabaseHelper(HCtx);
		sqLiteDb = dbHelper.getWritableDatabase();
		return this;
	}

	public void clean()
	{
		sqLiteDb.delete(PrincipleDeskTable.TABLE_NAME, null, null);
	}

	@Override
	public void close() {
		dbHelper.close();
	}

	public long insertOrUpdate(PrincipleDesk desk) {
		SQLiteDatabase sqLiteDb = this.getWritableDatabase();

		// rows are keyed by the school, stored in the student_id column
		ContentValues values = new ContentValues();
		values.put(PrincipleDeskTable.STUDENT_ID, details.school_id);
		values.put(PrincipleDeskTable.NAME, desk.getName());
		values.put(PrincipleDeskTable.DISCRIPTION, desk.getDescription());
		// The stored picture value is the image base URL from NetworkConfig followed by the
		// server's path, so getPrincipleDesk returns the full string.
		values.put(PrincipleDeskTable.PROFILEPIC, NetworkConfig.ImageURL + desk.getProfilePic());
		values.put(PrincipleDeskTable.PHONE, desk.getPhone());
		values.put(PrincipleDeskTable.EMAIL, desk.getEmail());

		values.put(PrincipleDeskTable.ID, desk.getId());
		values.put(PrincipleDeskTable.KEY_UPDATEDAT,	DayUtil.updatedATStringtoInteger(desk.getUpdatedAT()));
		values.put(PrincipleDeskTable.STATUS, desk.getStatus());

		// With the desk id as primary key and CONFLICT_REPLACE, a repeated id replaces the whole
		// row. The result is the row id, or -1 on error.
		long index =sqLiteDb.insertWithOnConflict(PrincipleDeskTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);

		sqLiteDb.close();

		return index;
	}

	/**
	 * Returns the newest updatedAT stored for the school, or 0 if there is none; for example, rows
	 * at 200 and 350 give 350.
	 */
	public long getMaxTime() {


		long addedtime = 0;
		SQLiteDatabase sqLiteDb = this.getReadableDatabase();
		String[] args = new String[]{String.valueOf(details.school_id)};

		String sortORder = PrincipleDeskTable.KEY_UPDATEDAT + " DESC";
		String selelction =   PrincipleDeskTable.STUDENT_ID + "=?";

		Cursor cursor = sqLiteDb.query(TABLE_NAME, null, selelction, args, null, null, sortORder);


		if (cursor != null && cursor.moveToFirst()) {
			cursor.moveToPosition(0);
			addedtime = cursor.getLong(cursor.getColumnIndexOrThrow(PrincipleDeskTable.KEY_UPDATEDAT));
		}
		if (cursor != null)
			cursor.close();
		sqLiteDb.close();
		return addedtime;
	}

	public PrincipleDesk getPrincipleDesk()
	{

		SQLiteDatabase sqLiteDb = this.getReadableDatabase();
		PrincipleDesk desk = null;
		String[] args = new String[]{String.valueOf(details.school_id)};

		// Only rows with status 1 qualify. With several, the first row the query returns is used;
		// with none, or if the constructor throws, null is returned.
		String selelction = STUDENT_ID + "=? AND " + STATUS+"='1'";

		Cursor cursor = sqLiteDb.query(TABLE_NAME, null, selelction, args, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {

			String Name = cursor.getString(cursor.getColumnIndexOrThrow(PrincipleDeskTable.NAME));
			String Discription = cursor.getString(cursor.getColumnIndexOrThrow(PrincipleDeskTable.DISCRIPTION));
			String Email = cursor.getString(cursor.getColumnIndexOrThrow(PrincipleDeskTable.EMAIL));
			String Phone = cursor.getString(cursor.getColumnIndexOrThrow(PrincipleDeskTable.PHONE));
			String ProfilePic = cursor.getString(cursor.getColumnIndexOrThrow(PrincipleDeskTable.PROFILEPIC));


			try {
				desk = new PrincipleDesk(Name,Email,Phone,ProfilePic,Discription);
			} catch (Exception m) {
				m.printStackTrace();
			}
		}
		if (cursor != null)
			cursor.close();

		sqLiteDb.close();
		return desk;
	}

}
