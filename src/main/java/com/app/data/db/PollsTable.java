/*
 * Keeps per-student poll questions in the "polls" table and their options through
 * PollOptionsTable. insertOrUpdate writes a question for the selected student, choosing insert or
 * update from checkifRecordExist, marks it unanswered and then rewrites the poll's options.
 * getEventList returns the student's active, unanswered polls with their options attached.
 * markAnswered, given the _id that getEventList puts into each Poll, drops a poll from that list.
 * getMaxTime gives the newest stored update time for the student, and most methods open and close
 * their own database while clean() calls open() if no database is held.
 */
package com.app.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.app.data.dao.Options;
import com.app.data.dao.Poll;
import com.app.data.dao.PollQuestions;
import com.app.utils.DayUtil;
import com.beldetec.app.BeldetecApplication;

import java.util.ArrayList;
import java.util.List;

public class PollsTable extends DatabaseHelper {

	static final String TAG = PollsTable.class.getName();
	static final boolean LOG_DEBUG = true;
	private Context HCtx = null;
	private SQLiteDatabase sqLiteDb;
	private DatabaseHelper dbHelper;

	public static final String ID = "_id";
	public static final String STATUS = "STATUS";
	public static final String SERVERID = "server_id";
	public static final String  ANSWERED="answered";

	public static final String STUDENT_ID = "student_id";
	public static final String TITLE = "title";
	public static final String KEY_UPDATEDAT = "updatedAT";

	/**
	 * Copied from the application's selected student at construction; every read and write filters
	 * or tags rows by this student's id.
	 */
	BeldetecApplication.Studentdetails details;

	public static final String TABLE_NAME = "polls";
	public static final String SCRIPT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ ID + " integer primary key autoincrement," + STUDENT_ID
			+ " TEXT," + STATUS
			+ " TEXT," + SERVERID
			+ " TEXT," + ANSWERED
			+ " INTEGER,"
			+ KEY_UPDATEDAT
			+ " INTEGER,"
			+ TITLE
			+ " TEXT)";

	public PollsTable(Context ctx) {
		super(ctx);
		HCtx = ctx;
		details = BeldetecApplication.selectedStudentDetails;
	}

	public PollsTable open() throws SQLException {
		dbHelper = new DatabaseHelper(HCtx);
		sqLiteDb = dbHelper.getWritableDatabase();
		return this;
	}

	public void clean()
	{
		if(sqLiteDb==null) open();
		sqLiteDb.delete(PollsTable.TABLE_NAME, null, null);
	}

	@Override
	public void close() {
		dbHelper.close();
	}

	public long insertOrUpdate(PollQuestions question) {
		SQLiteDatabase sqLiteDb = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(PollsTable.STUDENT_ID, details.student_id);
		values.put(PollsTable.TITLE, question.getQuestion());
		values.put(PollsTable.SERVERID, question.getPoll_id());
		// The updatedAT string is converted to an integer by DayUtil so that getMaxTime and
		// getEventList can sort on it.
		values.put(PollsTable.KEY_UPDATEDAT,		DayUtil.updatedATStringtoInteger(question.getUpdatedAT()));
		values.put(PollsTable.STATUS, question.getStatus());
		// Every write, including an update of an existing row, resets the poll to unanswered.
		values.put(PollsTable.ANSWERED,0);

		String selelction = PollsTable.SERVERID + "=? AND " + PollsTable.STUDENT_ID + "=?";
		String[] args = new String[]{String.valueOf(question.getPoll_id()), details.student_id};

		// True only when a row with this server id belongs to the current student. Otherwise a new
		// row is inserted, and other students' rows of the same poll stay theirs.
		if(!checkifRecordExist(question.getPoll_id()))
		{
			sqLiteDb.insert(PollsTable.TABLE_NAME, null, values);
		}
		else
			sqLiteDb.update(PollsTable.TABLE_NAME, values, selelction, args);


		// The question row is written and this connection closed before the options are touched,
		// so a failure in the options step leaves the new question row in place.
		sqLiteDb.close();

		// options are replaced as a whole for this poll
		PollOptionsTable pollOptionsTable = new PollOptionsTable(HCtx);
		List<Options> list = question.getOptionsArrayList();
		pollOptionsTable.deleteexstingoption(question.poll_id);
		for(int i=0;i<list.size();i++)
		{
			pollOptionsTable.insertOrUpdate(list.get(i),question.poll_id);

		}
		// Always returns 0, whether the insert or the update took effect.
		return 0L;
	}

	/**
	 * Looks for this student's row with this server id. Returns false when no row matches.
	 */
	private boolean checkifRecordExist(String serverId) {
		boolean flag = false;
		String selelction = PollsTable.SERVERID + "=? AND " + PollsTable.STUDENT_ID + "=?";
		String[] args = new String[]{String.valueOf(serverId), details.student_id};

		SQLiteDatabase sqLiteDb = this.getReadableDatabase();
		Cursor cursor = sqLiteDb.query(TABLE_NAME, null, selelction, args, null, null, null);


		// Only the first matching row is inspected; flag becomes true when its student id equals
		// the current one, ignoring case.
		if (cursor != null && cursor.moveToFirst()) {
			String xStudentid = cursor.getString(cursor.getColumnIndexOrThrow(PollsTable.STUDENT_ID));
			flag = xStudentid.equalsIgnoreCase(details.student_id);
		}

		if (cursor != null)
			cursor.close();
		return flag;
	}

	public void markAnswered(int id)
	{
		SQLiteDatabase sqLiteDb = this.getWritableDatabase();


		ContentValues cv = new ContentValues();
		cv.put(PollsTable.ANSWERED,1);

		// The int row id is concatenated into the where clause; zero rows updated, as for an
		// unknown id, is only logged.
		int updatedCount = sqLiteDb.update(PollsTable.TABLE_NAME, cv, PollsTable.ID + "=" + id, null);

		Log.e("Updated count", updatedCount + "");
		sqLiteDb.close();
	}

	public ArrayList<Poll> getEventList()
	{
		ArrayList<Poll> result = new ArrayList<Poll>();
		SQLiteDatabase sqLiteDb = this.getReadableDatabase();
		Poll poll = null;
		String[] args = new String[]{String.valueOf(details.student_id)};

		// The ANSWERED column has INTEGER affinity, so SQLite compares the '0' literal as a number
		// and unanswered rows match. Polls are returned newest first.
		String selelction = STUDENT_ID + "=? AND " + STATUS+"='1' AND " + ANSWERED + "='0'";

		String sortOrder = KEY_UPDATEDAT + " DESC";
		Cursor cursor = sqLiteDb.query(TABLE_NAME, null, selelction, args, null, null, sortOrder);
		PollOptionsTable pollOptionsTable = null;
		if (cursor != null && cursor.moveToFirst()) {

			for (int i = 0; i < cursor.getCount(); i++) {

				cursor.moveToPosition(i);

				poll = null;

				String Title = cursor.getString(cursor.getColumnIndexOrThrow(PollsTable.TITLE));

				String pollID = cursor.getString(cursor.getColumnIndexOrThrow(PollsTable.SERVERID));

				int DBID= cursor.getInt(cursor.getColumnIndexOrThrow(PollsTable.ID));
				// One PollOptionsTable is created on the first row and reused; each getOptionsList
				// call opens and closes its own database.
				if(pollOptionsTable==null)
					pollOptionsTable= new PollOptionsTable(HCtx);
				try {


					poll = new Poll("", Title, pollID,DBID,pollOptionsTable.getOptionsList(pollID));
				} catch (Exception m) {
					m.printStackTrace();
				}

				// A poll whose constructor threw is added as null at its position.
				result.add(i, poll);
			}
		}
		if (cursor != null)
			cursor.close();

		sqLiteDb.close();

		return result;
	}

	/**
	 * Returns the largest updatedAT among the student's polls, or 0 when the student has none. For
	 * stored values 1500 and 1700, the descending sort puts 1700 first and that is returned.
	 */
	public long getMaxTime() {

		long addedtime = 0;
		SQLiteDatabase sqLiteDb = this.getReadableDatabase();
		String[] args = new String[]{String.valueOf(details.student_id)};

		String sortORder = PollsTable.KEY_UPDATEDAT + " DESC";
		String selelction =   PollsTable.STUDENT_ID + "=?";

		Cursor cursor = sqLiteDb.query(TABLE_NAME, null, selelction, args, null, null, sortORder);


		if (cursor != null && cursor.moveToFirst()) {
			cursor.moveToPosition(0);
			addedtime = cursor.getLong(cursor.getColumnIndexOrThrow(PollsTable.KEY_UPDATEDAT));
		}
		if (cursor != null)
			cursor.close();
		sqLiteDb.close();
		return addedtime;
	}
}
