/*
 * Takes a JSON server reply and a type code from the starting intent and stores the content in the
 * local tables on a background thread. onHandleIntent switches on the code and hands the text to
 * one update method. Events, notices, announcements and polls all expect a "response" array that
 * Gson turns into objects, each written through its own table class. The school case expects a
 * "response" object and writes it into the student row. Any exception ends that update, and items
 * written before it stay stored.
 */
package com.app.data.db;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.app.data.dao.Announcement;
import com.app.data.dao.Event;
import com.app.data.dao.Notice;
import com.app.data.dao.Options;
import com.app.data.dao.PollQuestions;
import com.app.data.dao.SchoolJson;
import com.app.utils.DayUtil;
import com.app.utils.PreferenceSettings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.beldetec.app.BeldetecApplication;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class SimpleIntentService extends IntentService {
    /**
     * Intent extra keys: the JSON text travels under "imsg" and the type code under "omsg".
     */
    public static final String PARAM_IN_MSG = "imsg";
    public static final String PARAM_TYPE_MSG = "omsg";

    Context context;
    /**
     * Captured from the application's selected student at construction; updateSchool uses its
     * sr_no to pick the row to update.
     */
    BeldetecApplication.Studentdetails details;

    /**
     * Type codes read from PARAM_TYPE_MSG; each code selects one update method in onHandleIntent.
     */
    public static final int school = 1;
    public static final int Notice = 2;
	public static final int Polls = 3;
	public static final int Announcement = 4;
	public static final int EVENT = 5;



    /** The form the system uses when the service is started; the service is then its own context. */
    public SimpleIntentService() {
        this(null);
        context = this;
    }

    public SimpleIntentService(Context ctx) {
        super("SimpleIntentService");
        context = ctx;
        details = BeldetecApplication.selectedStudentDetails;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Gets data from the incoming Intent
        String dataString = intent.getStringExtra(PARAM_IN_MSG);
        // 100 is the default when the extra is absent; it matches no case, so such an intent
        // changes nothing.
        int operation = intent.getIntExtra(PARAM_TYPE_MSG, 100);

        switch (operation)
        {
	        case EVENT:
				updateEvent(dataString);
		        break;
            case school:
                updateSchool(dataString);
                break;
            case Notice:
                updateNotice(dataString);
                break;
	        case Polls:
				updatePolls(dataString);
		        break;
	        case Announcement:
				updateAnnouncement(dataString);
		        break;

        }

    }

	/**
	 * Reads a "response" array of events and passes each one to a new EventTable. Any exception is
	 * swallowed without logging.
	 */
	private void updateEvent(String dataString) {
		try {
			Log.e("DBOperation", "WIP");
			Gson gs = new GsonBuilder().create();

			JSONObject object = new JSONObject(dataString);
			JSONArray array = object.getJSONArray("response");
			Type collectionType = new TypeToken<Collection<Event>>() {
			}.getType();
			List<Event> list = gs.fromJson(array.toString(), collectionType);
			Log.e("gson", "length= " + list.size());


			for (int i = 0; i < list.size(); i++) {
				EventTable eventTable = new EventTable(context);
				eventTable.insertOrUpdate(list.get(i));
			}

		} catch (Exception e) {

		}
	}

	private void updateAnnouncement(String dataString) {
		try {
			JSONObject object = new JSONObject(dataString);
			JSONArray array = object.getJSONArray("response");
			Type collectionType = new TypeToken<Collection<Announcement>>() {}.getType();
			Gson gs = new GsonBuilder().create();


			List<Announcement> list = gs.fromJson(array.toString(), collectionType);
			Log.e("gson", "length= " + list.size());

			for (int i = 0; i < list.size(); i++) {
				Log.e("gson annpuncement",list.get(i).getTitle());
				AccouncementTable announcementTable = new AccouncementTable(context);
				announcementTable.insertOrUpdate(list.get(i));
			}

		}
		catch (Exception m)
		{
			m.printStackTrace();
		}



	}


	//meant for polls
	private void updatePolls(String dataString) {
		try {
            Gson gs = new GsonBuilder().create();

			JSONObject object = new JSONObject(dataString);
			JSONArray array = object.getJSONArray("response");
			Type collectionType = new TypeToken<Collection<PollQuestions>>() {
			}.getType();
			List<PollQuestions> list = gs.fromJson(array.toString(), collectionType);
			Log.e("gson", "length= " + list.size());


			// For element i, the "poll_option" array of the i-th JSON object is parsed into
			// Options and attached to the i-th question, so PollsTable can rewrite that poll's
			// options. An element without "poll_option" throws and stops the loop, and earlier
			// polls stay saved.
			for (int i = 0; i < list.size(); i++) {

				JSONArray optionsarray = array.getJSONObject(i).getJSONArray("poll_option") ;
				Type optionsType = new TypeToken<Collection<Options>>() {
				}.getType();
				List<Options> options = gs.fromJson(optionsarray.toString(), optionsType);

				list.get(i).setOptionsArrayList(options);

				Log.e("gson annpuncement",list.get(i).getQuestion());

				PollsTable pollsTable = new PollsTable(context);
				pollsTable.insertOrUpdate(list.get(i));
			}

		} catch (Exception e) {

		}

	}

    private void updateNotice(String dataString) {
		try {
			Gson gs = new GsonBuilder().create();

			JSONObject object = new JSONObject(dataString);
			JSONArray array = object.getJSONArray("response");
			Type collectionType = new TypeToken<Collection<Notice>>() {
			}.getType();
			List<Notice> list = gs.fromJson(array.toString(), collectionType);
			Log.e("gson", "length= " + list.size());

			for (int i = 0; i < list.size(); i++) {
				Log.e("gson annpuncement",list.get(i).getTitle());
				NoticeTable noticeTable = new NoticeTable(context);
				noticeTable.insertOrUpdate(list.get(i));
			}

		}
		catch (Exception m)
		{
			m.printStackTrace();
		}

	}

    private void updateSchool(String dataString) {

        try {
            JSONObject object = new JSONObject(dataString);

            // Only a reply whose "status" equals 1 is stored; any other value leaves the database
            // and preferences unchanged.
            if (object.getInt("status") == 1) {
                JSONObject schoolobject =  object.getJSONObject("response");
                SchoolJson schoolJson = new SchoolJson(schoolobject.toString());
                MyDataBase db = new MyDataBase(context);
                db.open();
                ContentValues values = new ContentValues();
                values.put("school_name", schoolJson.getInstituteName());
                values.put("school_profile_pic", schoolJson.getInstituteLogo());
                values.put("school_email", schoolJson.getInstituteEmail());
                values.put("school_call", schoolJson.getInstitutePhone());
                values.put("school_address", schoolJson.getInstituteAddress());
                values.put("school_city", schoolJson.getInstituteCity());


                // The school's update time is saved in preferences under the institute id before
                // the database write, so it is kept even if the update below fails.
                PreferenceSettings.getInstance(context).setGetSchoolUpdatedat(schoolJson.getInstituteID(), DayUtil.updatedATStringtoInteger(schoolJson.getUpdatedAT()));


                // Passes sr_no, parsed as a long, to MyDataBase.update for the "student" table. A
                // non-numeric sr_no throws NumberFormatException, which the catch below handles.
                db.update("student", 0, Long.parseLong(details.sr_no), values);
                db.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


}
