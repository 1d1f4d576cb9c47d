/*
 * Stores the answer options of polls in the "options" table and reads them back per poll.
 * PollsTable drives the writes: it deletes a poll's rows with deleteexstingoption and then calls
 * insertOrUpdate once per option, and it reads them through getOptionsList while building its poll
 * list. Each of those three methods opens its own database from the inherited helper and closes it
 * before returning. clean() instead uses sqLiteDb, which only open() sets, so open() must be
 * called first.
 */
package com.app.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.app.data.dao.Options;
import com.beldetec.app.BeldetecApplication;

import java.util.ArrayList;

public class PollOptionsTable extends DatabaseHelper {

	static final String TAG = PollOptionsTable.class.getName();
	static final boolean LOG_DEBUG = true;
	private Context HCtx = null;
	private SQLiteDatabase sqLiteDb;
	private DatabaseHelper dbHelper;

	public static final String ID = "_id";
	public static final String POLLID = "poll_id";
	public static final String OPTIONID = "option_id";

	public static final String STUDENT_ID = "student_id";
	public static final String TITLE = "title";
	public static final String KEY_UPDATEDAT = "updatedAT";

	/**
	 * Taken from the application's selected student when the object is built, so a later change of
	 * selection does not reach an existing instance.
	 */
	BeldetecApplication.Studentdetails details;

	public static final String TABLE_NAME = "options";
	public static final String SCRIPT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ ID + " INTEGER PRIMARY KEY ," + STUDENT_ID
			+ " TEXT," + OPTIONID
			+ " TEXT," + POLLID
			+ " TEXT," + TITLE
			+ " TEXT)";

	public PollOptionsTable(Context ctx) {
		super(ctx);
		HCtx = ctx;
		details = BeldetecApplication.selectedStudentDetails;
	}

	public PollOptionsTable open() throws SQLException {
		dbHelper = new DatabaseHelper(HCtx);
		sqLiteDb = dbHelper.getWritableDatabase();
		return this;
	}

	public void clean()
	{
		sqLiteDb.delete(PollOptionsTable.TABLE_NAME, null, null);
	}

	@Override
	public void close() {
		dbHelper.close();
	}

	/**
	 * The option's id becomes the row's _id, so with CONFLICT_REPLACE a second write of the same
	 * option id replaces the earlier row. Returns the new row id, or -1 when SQLite reports an
	 * error.
	 */
	public long insertOrUpdate(Options option, String PollID) {
		SQLiteDatabase sqLiteDb = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(PollOptionsTable.STUDENT_ID, details.student_id);
		values.put(PollOptionsTable.TITLE, option.getOptiontitle());
		values.put(PollOptionsTable.POLLID, PollID);
		values.put(PollOptionsTable.ID, option.getOptionId());

		long index = sqLiteDb.insertWithOnConflict(PollOptionsTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);

		sqLiteDb.close();
		return  index;
	}

	public void deleteexstingoption(String id)
	{
		SQLiteDatabase sqLiteDb = this.getWritableDatabase();
		sqLiteDb.delete(PollOptionsTable.TABLE_NAME, PollOptionsTable.POLLID + "=?", new String[]{String.valueOf(id)});
		sqLiteDb.close();
	}

	public ArrayList<Options> getOptionsList(String Id)
	{
		ArrayList<Options> result = new ArrayList<Options>();
		SQLiteDatabase sqLiteDb = this.getReadableDatabase();
		Options option = null;
		String[] args = new String[]{String.valueOf(Id)};

		String selelction = POLLID + "=?";

		// Options come back in ascending _id order, which is the order of their option ids.
		String sortOrder = ID + " asc";
		Cursor cursor = sqLiteDb.query(TABLE_NAME, null, selelction, args, null, null, sortOrder);

		if (cursor != null && cursor.moveToFirst()) {

			for (int i = 0; i < cursor.getCount(); i++) {

				cursor.moveToPosition(i);

				option = null;

				String Title = cursor.getString(cursor.getColumnIndexOrThrow(PollOptionsTable.TITLE));

				String id = cursor.getString(cursor.getColumnIndexOrThrow(PollOptionsTable.ID));


				try {
					option = new Options(Title, id);
				} catch (Exception m) {
					m.printStackTrace();
				}

				// If the Options constructor throws, a null entry is still added, so the list size
				// always equals the row count.
				result.add(i, option);
			}
		}
		if (cursor != null)
			cursor.close();

		sqLiteDb.close();

		return result;
	}


}
