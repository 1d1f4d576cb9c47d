/*
 * Pulls a student's school content from a remote server and stores it on the device, mostly in
 * database tables and sometimes as raw private files. Each static fetch method builds a URL from
 * fields of a Studentdetails, posts it through an HTTPManager, reads the "response" member of the
 * JSON reply, maps it to model objects with Gson and passes each one to its table's
 * insertOrUpdate. Some fetches first ask their table for its maximum stored time and, when it is
 * non-zero, append it to the URL so that only later changes are requested; others clear their
 * table and reload everything. startUpdating runs a short or a full set of fetches for the
 * currently selected student and then calls its listener; startMigration maps up to three students
 * and reports one combined result through the static isSuccessful flag.
 */
package com.app.network;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.app.data.dao.About;
import com.app.data.dao.Album;
import com.app.data.dao.AlbumImages;
import com.app.data.dao.Announcement;
import com.app.data.dao.Event;
import com.app.data.dao.Help;
import com.app.data.dao.Holiday;
import com.app.data.dao.NewsLetter;
import com.app.data.dao.Notice;
import com.app.data.dao.Options;
import com.app.data.dao.PollQuestions;
import com.app.data.dao.PrincipleDesk;
import com.app.data.dao.SchoolJson;
import com.app.data.dao.Student;
import com.app.data.dao.Syllabus;
import com.app.data.dao.TimetableDay;
import com.app.data.db.AboutTable;
import com.app.data.db.AccouncementTable;
import com.app.data.db.AlbumTable;
import com.app.data.db.AssignedStudentTable;
import com.app.data.db.EventTable;
import com.app.data.db.ExamTable;
import com.app.data.db.HelpTable;
import com.app.data.db.HolidayTable;
import com.app.data.db.MyDataBase;
import com.app.data.db.NewsLetterTable;
import com.app.data.db.NoticeTable;
import com.app.data.db.PollsTable;
import com.app.data.db.PrincipleDeskTable;
import com.app.data.db.SyllabusTable;
import com.app.data.db.TimeTableTable;
import com.app.network.base.HTTPManager;
import com.app.network.base.NetworkConfig;
import com.app.utils.DayUtil;
import com.app.utils.Logger;
import com.app.utils.PreferenceSettings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.beldetec.app.BeldetecApplication;
import com.beldetec.app.BeldetecApplication.Studentdetails;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fetch methods are static and take the context and HTTPManager as arguments, so they can run
 * on their own; an instance only bundles those two for startUpdating and startMigration.
 */
public class UpdateStudentData {

	private final Context context;
	/**
	 * The one shared instance, created lazily by getInstance.
	 */
	private static UpdateStudentData data;
	/**
	 * Built from the constructor's context and handed to every fetch started by this instance.
	 */
	HTTPManager manager;

	/**
	 * Keeps the given context as it is; only getInstance switches to the application context.
	 */
	public UpdateStudentData(Context context){
		this.context = context;
		manager = new HTTPManager(context);
	}
	
	/**
	 * The first call creates the instance from the application context, and every later call
	 * returns that same object and ignores its argument.
	 */
	UpdateStudentData getInstance(Context c){
		if(data == null){
			data = new UpdateStudentData(c.getApplicationContext());
		}
		return data;
	}
	
	
	boolean isRunning = false;
	
	/**
	 * MODE_PRIVATE replaces any earlier content rather than appending, so each call leaves only
	 * the latest reply in the file. The file is opened, and so emptied, before content is read; a
	 * null content therefore throws after the old data is gone. The whole content is also written
	 * to the log.
	 */
	private static void  writeFile(Context context, String filename,String content) throws IOException{
		FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
		fos.write(content.getBytes());
		fos.close();
		Logger.logger("File wrriten" + filename +">" + content);
	}
	
	
	/**
	 * Student-specific files are always deleted; school-wide files are deleted only when the new
	 * selection belongs to another school. deleteFile only returns false for a file that is not
	 * there, so calling this on an empty cache does no harm.
	 */
	public static void clearCache(Context context, boolean isSameSchool) throws IOException {
		context.deleteFile(TIMETABLE);
		context.deleteFile(SYLLABUS);
		
		// These literals are the same names as ABSENSE_NOTES, APPOINT_HISTORY and ANNOUNCEMENTS
		// declared below.
		context.deleteFile("leave-application-history");
		context.deleteFile("appointment-history");
		context.deleteFile("announcement-list");

		
		// Albums, holidays, exams, notices, events, help, about, polls and the principal's page
		// are fetched per school, so a student of the same school can reuse them.
		if(!isSameSchool){
			context.deleteFile(ALBUMS );
			context.deleteFile(HOLIDAY );
			context.deleteFile(EXAMTT );
			context.deleteFile(NEWS_LETTER);
			context.deleteFile(NOTICE);
			context.deleteFile(EVENTS);
			context.deleteFile(HELP);
			context.deleteFile(ABOUT);
			context.deleteFile(POLL);
			context.deleteFile(PRINCIPAL_DESK);
		}
		
	}
	

	
	/**
	 * Static, so it is shared by all instances: startMigration sets it to true before any mapping,
	 * and fetchMigration sets it to false whenever a mapping throws.
	 */
	static boolean isSuccessful; 
	
	/**
	 * A maxTime of 0 means nothing stamped is stored yet, so the whole timetable is requested;
	 * otherwise the stamp becomes the last path segment. Example: school 5, course 2, grade 7,
	 * section 1 and maxTime 1700 give "timetable/getTimetable/5/2/7/1/1700". Any failure, from the
	 * request, a missing "response" array or a row insert, is printed and swallowed, and rows
	 * inserted before it stay.
	 */
	public static void fetchTimeTable(Context context, HTTPManager manager,  Studentdetails studentDetail){
		TimeTableTable table = new TimeTableTable(context);
		try{
			long maxTime = table.getMaxTime();
			String timeTableJson = null;
			if(maxTime==0){
				timeTableJson = manager.queryPost(NetworkConfig.URL + "timetable/getTimetable/"+studentDetail.school_id + "/"+studentDetail.course_id + "/"+studentDetail.grade_id + "/"+studentDetail.section_id );				
			}else{
				timeTableJson = manager.queryPost(NetworkConfig.URL + "timetable/getTimetable/"+studentDetail.school_id + "/"+studentDetail.course_id + "/"+studentDetail.grade_id + "/"+studentDetail.section_id +"/"+ maxTime);
			}
			Gson gson = new GsonBuilder().create();
			JSONObject obj = new JSONObject(timeTableJson);
			JSONArray data = obj.getJSONArray("response");
			// For a Collection type Gson builds an ArrayList, which is why the cast to List below
			// holds.
			Type collectionType = new TypeToken<Collection<TimetableDay>>(){}.getType();
			List<TimetableDay> days = (List<TimetableDay>) gson.fromJson(data.toString(), collectionType);
			Log.e("gson", "length= "+days.size());
			for(int i=0 ;i<days.size() ; i++){
				table.insertOrUpdate(days.get(i));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Sends the package name and the fixed version text 3.0.1. The reply is compared as plain
	 * text, so any body other than "true" in any case, error bodies included, stores false. If the
	 * request throws, the stored flag keeps its old value.
	 */
	public static void fetchLatestVersion(Context context, HTTPManager manager){
		try{
			String versionJSon = manager.queryPost(NetworkConfig.URL + "version/android_version/"+context.getPackageName() +"/3.0.1");
			PreferenceSettings prefSettings = PreferenceSettings.getInstance(context);
			if(versionJSon.equalsIgnoreCase("true")){
				prefSettings.setisLatestVersion(true);
			}else{
				prefSettings.setisLatestVersion(false);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * The path carries the student id first, then the school id. "status" is read as a string, so
	 * only the text true in any case marks the student active; a reply without "status", or one
	 * that is not JSON, throws and leaves the setting unchanged.
	 */
	public static void checkStudentStatus(Context context, HTTPManager manager, Studentdetails studentDetail){
		try{
			String statusJson = manager.queryPost(NetworkConfig.URL + "student/checkstatus/"+studentDetail.student_id+"/"+studentDetail.school_id);
			Log.e("URL", NetworkConfig.URL + "student/checkstatus/"+studentDetail.school_id+"/"+studentDetail.student_id);
			PreferenceSettings prefSettings = PreferenceSettings.getInstance(context);
			Gson gson = new GsonBuilder().create();
			JSONObject rootObj = new JSONObject(statusJson);
			if(rootObj.getString("status").equalsIgnoreCase("true")){
				prefSettings.setIsStudentActive(true);
			}else{
				prefSettings.setIsStudentActive(false);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Gson keeps array order, so album i and data[i] describe the same entry, which lets each
	 * album's images be read from the raw JSON at the same index. The inner catch turns a missing
	 * or malformed "image_list" into an empty list and still stores the album; any other failure
	 * ends the loop, keeping albums already stored.
	 */
	public static void fetchAlbums(Context context, HTTPManager manager,  Studentdetails studentDetail)	{
		try{
			AlbumTable table = new AlbumTable(context);
			try{
				String albumJson = manager.queryPost(NetworkConfig.URL + "album/getAlbum/"+studentDetail.school_id);				
				Gson gson = new GsonBuilder().create();
				JSONObject obj = new JSONObject(albumJson);
				JSONArray data = obj.getJSONArray("response") ;
				Type collectionType = new TypeToken<Collection<Album>>(){}.getType();
				List<Album> albums = (List<Album>) gson.fromJson(data.toString(), collectionType);
				Log.e("gson", "length= "+albums.size());
				for(int i=0 ;i< albums.size() ; i++){

					List<AlbumImages> imagesList = new ArrayList<AlbumImages>();
					try{
						JSONArray imagesListJSONArray = data.getJSONObject(i).getJSONArray("image_list")  ;
						Type collectionImageType = new TypeToken<Collection<AlbumImages>>(){}.getType();
						imagesList = (List<AlbumImages>)gson.fromJson(imagesListJSONArray.toString(), collectionImageType);
					}catch (Exception e) {
						e.printStackTrace();
					}
					albums.get(i).setImagesList(imagesList);
					table.insertOrUpdate(albums.get(i));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * A full replace rather than an incremental fetch. The URL carries school, course, grade,
	 * section and student, for example "announcement/getAnnouncement/5/2/7/1/42".
	 */
	public static void fetchAnnouncement(Context context, HTTPManager manager,  Studentdetails studentDetail)	{
		AccouncementTable table = new AccouncementTable(context);
		try{
			Gson gson = new GsonBuilder().create();
			String reqUrl = NetworkConfig.URL + "announcement/getAnnouncement/"+
					studentDetail.school_id + "/"+studentDetail.course_id + "/"+studentDetail.grade_id + "/"+studentDetail.section_id+ "/"+ studentDetail.student_id;

			// The table is emptied before the request is sent, so if the request or parsing then
			// fails, no announcements remain until a later run succeeds.
			table.clean();
			
			String announceJson = manager.queryPost(reqUrl);
			JSONObject obj = new JSONObject(announceJson);
			JSONArray data = obj.getJSONArray("response");
			Type collectionType = new TypeToken<Collection<Announcement>>(){}.getType();
			List<Announcement> annocoumcements = (List<Announcement>) gson.fromJson(data.toString(), collectionType);
			Log.e("gson", "length= "+annocoumcements.size());
			for(int i=0 ;i<annocoumcements.size() ; i++){
				Log.e("gson annpuncement", annocoumcements.get(i).getTitle());
				table.insertOrUpdate(annocoumcements.get(i));
				
			}
		
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * File names under the app's private storage; ABSENSE_NOTES is also the first part of the
	 * leave request URL in fetchLeaves.
	 */
	public static final String ANNOUNCEMENTS = "announcement-list" ;
	public static final String ALBUMS = "album-list" ;
	public static final String ABSENSE_NOTES = "leave-application-history" ;
	public static final String APPOINT_HISTORY = "appointment-history";
	
	public static final String SYLLABUS = "syllabus" ;
	public static final String HOLIDAY = "holiday" ;
	public static final String EXAMTT = "examtt" ;
	public static final String NEWS_LETTER = "NEWS_LETTER" ;
	public static final String NOTICE = "notice" ;
	public static final String EVENTS = "events" ;
	public static final String TIMETABLE = "timetable" ;
	public static final String POLL = "poll-us" ;
	
	public static final String ABOUT = "about-us";
	public static final String PRINCIPAL_DESK = "principal-desk";
	public static final String HELP = "help";


	
	
	/**
	 * The CMS reply holds a single object, not an array, under "response", picked by the "help"
	 * slug and made incremental with the table's maximum time. getMaxTime is called outside the
	 * try, so an exception there reaches the caller; in startUpdating that skips every fetch after
	 * it.
	 */
	public static void fetchHelp(Context context, HTTPManager manager,  Studentdetails studentDetail){
		HelpTable table = new HelpTable(context);
		long maxTime = table.getMaxTime();
		try{
			String helpJson = null;
			if(maxTime==0){
				helpJson = manager.queryPost(NetworkConfig.URL + "cms/getCms/"+studentDetail.school_id+"/help");				
			}else{
				helpJson = manager.queryPost(NetworkConfig.URL + "cms/getCms/"+studentDetail.school_id+"/help/"+maxTime);
			}
			Gson gson = new GsonBuilder().create();
			JSONObject obj = new JSONObject(helpJson);
			JSONObject data = obj.getJSONObject("response");
			Help help = gson.fromJson(data.toString(), Help.class);
			table.insertOrUpdate(help);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Same pattern as fetchHelp with the "about-us" slug: one object under "response", requested
	 * whole when the table has no stamp and incrementally otherwise.
	 */
	public static void fetchAbout(Context context, HTTPManager manager,  Studentdetails studentDetail) {
		AboutTable table = new AboutTable(context);
		long maxTime = table.getMaxTime();
		try{
			String aboutJson = null;
			if(maxTime==0){
				aboutJson = manager.queryPost(NetworkConfig.URL + "cms/getCms/"+studentDetail.school_id+"/about-us");				
			}else{
				aboutJson = manager.queryPost(NetworkConfig.URL + "cms/getCms/"+studentDetail.school_id+"/about-us/"+maxTime);
			}
			Gson gson = new GsonBuilder().create();
			JSONObject obj = new JSONObject(aboutJson);
			JSONObject data = obj.getJSONObject("response");
			About about = gson.fromJson(data.toString(), About.class);
			table.insertOrUpdate(about);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * One profile object under "response"; the stored maximum time, when non-zero, is appended
	 * after the school id.
	 */
	public static void fetchPrincipalDesc(Context context, HTTPManager manager,  Studentdetails studentDetail){
		PrincipleDeskTable table = new PrincipleDeskTable(context);
		long maxTime = table.getMaxTime();
		try{
			String principleJson = null;
			if(maxTime==0){
				principleJson = manager.queryPost(NetworkConfig.URL + "principle/getPrinciple/"+studentDetail.school_id);				
			}else{
				principleJson = manager.queryPost(NetworkConfig.URL + "principle/getPrinciple/"+studentDetail.school_id+"/"+maxTime);
			}
			Gson gson = new GsonBuilder().create();
			JSONObject obj = new JSONObject(principleJson);
			JSONObject data = obj.getJSONObject("response");
			PrincipleDesk profile = gson.fromJson(data.toString(), PrincipleDesk.class);
			table.insertOrUpdate(profile);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * A full replace: the table is cleaned before the request. Each poll's options are read from
	 * the raw JSON at the same index as the poll, relying on Gson keeping order. Unlike albums, a
	 * poll without a "poll_option" array throws and ends the loop, so polls stored before it
	 * remain and the rest are lost.
	 */
	public static void fetchPolls(Context context, HTTPManager manager,  Studentdetails studentDetail)	{
		PollsTable table = new PollsTable(context);
		JSONObject jsonobj;
		try{
			String reqUrl = NetworkConfig.URL + "poll/getPollWithParameters/"+
						studentDetail.school_id + "/"+studentDetail.grade_id + "/"+studentDetail.section_id ;
			table.clean();
			String pollJson = manager.queryPost(reqUrl);
			Gson gson = new GsonBuilder().create();
			jsonobj = new JSONObject(pollJson);
			JSONArray data = jsonobj.getJSONArray("response");
			Type collectionType = new TypeToken<Collection<PollQuestions>>(){}.getType();
			List<PollQuestions> pollList = (List<PollQuestions>) gson.fromJson(data.toString(), collectionType);
			Log.e("gson", "length= "+pollList.size());
			for(int i=0 ;i<pollList.size() ; i++){
				JSONObject obj = data.getJSONObject(i);
				JSONArray jArray = obj.getJSONArray("poll_option");
				Type collectionType1 = new TypeToken<Collection<Options >>(){}.getType();
				List<Options> optionsList = (List<Options >) gson.fromJson(jArray.toString(), collectionType1);
				pollList.get(i).setOptionsArrayList(optionsList);
				Log.e("gson annpuncement", pollList.get(i).getQuestion());
				table.insertOrUpdate(pollList.get(i));
				
			}
		}catch(Exception e){
			e.printStackTrace();
			
		}
	}
	
	/**
	 * Keyed by school, course and grade only, with no section; the stored maximum time, when
	 * non-zero, is appended as a fifth segment.
	 */
	public static void fetchSyllabus(Context context, HTTPManager manager,  Studentdetails studentDetail){
		SyllabusTable table = new SyllabusTable(context);
		try{
			long maxTime = table.getMaxTime(); 
			String syllabusJson = null;
			if(maxTime==0){
				syllabusJson = manager.queryPost(NetworkConfig.URL + "syllabus/getSyllabus/" + studentDetail.school_id + "/"+studentDetail.course_id + "/"+studentDetail.grade_id );				
			}else{
				syllabusJson = manager.queryPost(NetworkConfig.URL + "syllabus/getSyllabus/" + studentDetail.school_id + "/"+studentDetail.course_id +"/"+studentDetail.grade_id + "/"+ maxTime );
			}
			Gson gson = new GsonBuilder().create();
			JSONObject obj = new JSONObject(syllabusJson);
			JSONArray data = obj.getJSONArray("response");
			Type collectionType = new TypeToken<Collection<Syllabus>>(){}.getType();
			List<Syllabus>syllabusList = (List<Syllabus>) gson.fromJson(data.toString(), collectionType);
			Log.e("gson", "length= "+syllabusList.size());
			for(int i=0 ;i<syllabusList.size() ; i++){
				Log.e("gson annpuncement", syllabusList.get(i).getTitle());
				table.insertOrUpdate(syllabusList.get(i) );
		
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	

	/**
	 * A full replace keyed by school, grade and section. Cleaning happens before the request, so a
	 * failed request leaves the table empty; it runs in both the short and the full update.
	 */
	public static void fetchNewsLetter(Context context, HTTPManager manager,  Studentdetails studentDetail)	{
		try{
			NewsLetterTable table = new NewsLetterTable(context);
			String reqUrl = NetworkConfig.URL + "newsletter/getNewsletterWithParameters/"+
					studentDetail.school_id + "/"+studentDetail.grade_id + "/"+studentDetail.section_id ;
			table.clean();
			String newsLetterJson = manager.queryPost(reqUrl);
			Gson gson = new GsonBuilder().create();
			JSONObject obj = new JSONObject(newsLetterJson);
			JSONArray data = obj.getJSONArray("response");
			Type collectionType = new TypeToken<Collection<NewsLetter>>(){}.getType();
			List<NewsLetter> newsLetterList = (List<NewsLetter>) gson.fromJson(data.toString(), collectionType);
			Log.e("gson", "length= "+newsLetterList.size());
			for(int i=0 ;i<newsLetterList.size() ; i++){
				Log.e("gson newsLetter", newsLetterList.get(i).getTitle());
				table.insertOrUpdate(newsLetterList.get(i));
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Here the table is truncated only after the reply has been parsed, so a failed request or bad
	 * reply keeps the previous rows. startUpdating calls this only for user type "1".
	 */
	public static void fetchAssignedStudent(Context context, HTTPManager manager,  Studentdetails studentDetail)	{
		try{
			AssignedStudentTable table = new AssignedStudentTable(context);
			String studentsJson = manager.queryPost(NetworkConfig.URL + "studentsheet/getStudent/"+studentDetail.school_id+"/"+studentDetail.student_id); 
			Gson gson = new GsonBuilder().create();
			JSONObject obj = new JSONObject(studentsJson);
			JSONArray data = obj.getJSONArray("response");
			Type collectionType = new TypeToken<Collection<Student>>(){}.getType();
			List<Student> students = (List<Student>) gson.fromJson(data.toString(), collectionType);

			// Truncating after parsing and before the inserts means the table holds exactly the
			// rows of the latest good reply, unless an insert fails partway.
			table.truncateTable();
			Log.e("gson", "length= "+students.size());
			for(int i=0 ;i<students.size() ; i++){
				Log.e("gson student", students.get(i).first_name + "");
				table.insertOrUpdate(students.get(i));
			
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * A full replace keyed by school, grade and section: the table is cleaned before the request,
	 * so failures after that point leave it empty.
	 */
	public static void fetchEvents(Context context, HTTPManager manager,  Studentdetails studentDetail)	{
		EventTable table = new EventTable(context);
		table.getMaxTime();
			try{
				String reqUrl = NetworkConfig.URL + "event/getEventWithParameters/"+
						studentDetail.school_id + "/"+studentDetail.grade_id + "/"+studentDetail.section_id ;
				table.clean();

				String eventsJson = manager.queryPost(reqUrl);
				Gson gson = new GsonBuilder().create();
				JSONObject obj = new JSONObject(eventsJson);
				JSONArray data = obj.getJSONArray("response");
				Type collectionType = new TypeToken<Collection<Event>>(){}.getType();
				List<Event> events = (List<Event>) gson.fromJson(data.toString(), collectionType);
				Log.e("gson", "length= "+events.size());
				for(int i=0 ;i<events.size() ; i++){
					Log.e("gson annpuncement", events.get(i).getTitle());
					table.insertOrUpdate(events.get(i) );
				}
			}catch(Exception e){
				e.printStackTrace();
			}
	}
	
	/**
	 * The base URL is built once, and the maximum stored time, when non-zero, is appended as one
	 * more segment. Example: school 5, grade 7, section 1 and maxTime 1700 give
	 * "notice/getNotice/5/7/1/1700". As in fetchHelp, getMaxTime runs outside the try.
	 */
	public static void fetchNOTICE(Context context, HTTPManager manager,  Studentdetails studentDetail){
		NoticeTable table = new NoticeTable(context);
		long maxTime = table.getMaxTime();
		try{
			String reqUrl  = NetworkConfig.URL + "notice/getNotice/"+studentDetail.school_id + "/"+studentDetail.grade_id + "/"+studentDetail.section_id;
			String noticeJson = null;
			if(maxTime==0){
				noticeJson = manager.queryPost(reqUrl);				
			}else{
				noticeJson = manager.queryPost(reqUrl + "/"+maxTime);
			}
			Gson gson = new GsonBuilder().create();
			JSONObject obj = new JSONObject(noticeJson);
			JSONArray data = obj.getJSONArray("response");
			Type collectionType = new TypeToken<Collection<Notice>>(){}.getType();
			List<Notice> noticeList = (List<Notice>) gson.fromJson(data.toString(), collectionType);
			Log.e("gson", "length= "+noticeList.size());
			for(int i=0 ;i<noticeList.size() ; i++){
				Log.e("gson annpuncement", noticeList.get(i).getTitle());
				table.insertOrUpdate(noticeList.get(i) );
			
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Holidays are per school only; the stored maximum time, when non-zero, follows the school id,
	 * as in "holiday/getHoliday/5/1700".
	 */
	public static void fetchHolidays(Context context, HTTPManager manager,  Studentdetails studentDetail)	{
		HolidayTable table = new HolidayTable(context);
		long maxTime = table.getMaxTime();
		try{
			String holidayJson = null;
			if(maxTime==0){
				holidayJson = manager.queryPost(NetworkConfig.URL + "holiday/getHoliday/"+studentDetail.school_id);				
			}else{
				holidayJson = manager.queryPost(NetworkConfig.URL + "holiday/getHoliday/"+studentDetail.school_id + "/"+maxTime);
			}
			Gson gson = new GsonBuilder().create();
			JSONObject obj = new JSONObject(holidayJson);
			JSONArray data = obj.getJSONArray("response");
			Type collectionType = new TypeToken<Collection<Holiday>>(){}.getType();
			List<Holiday> holidays = (List<Holiday>) gson.fromJson(data.toString(), collectionType);
			Log.e("gson", "length= "+holidays.size());
			for(int i=0 ;i<holidays.size() ; i++){
				Log.e("gson annpuncement", holidays.get(i).getTitle());
				table.insertOrUpdate(holidays.get(i) );
		
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Keyed by school, course and grade, with the stored maximum time appended when it is
	 * non-zero; each parsed row is then inserted into the exam table.
	 */
	public static void fetchExamTT(Context context, HTTPManager manager,  Studentdetails studentDetail)	{
		ExamTable table = new ExamTable(context);
		try{
			long maxTime = table.getMaxTime();
			String examJson = null;
			if(maxTime==0){
				examJson = manager.queryPost(NetworkConfig.URL + "examtimetable/getExamtimetable/"+studentDetail.school_id + "/"+studentDetail.course_id + "/"+studentDetail.grade_id);				
			}else{
				examJson = manager.queryPost(NetworkConfig.URL + "examtimetable/getExamtimetable/"+studentDetail.school_id + "/"+studentDetail.course_id + "/"+studentDetail.grade_id + "/"+maxTime);
			}
			Gson gson = new GsonBuilder().create();
			JSONObject obj = new JSONObject(examJson);
			JSONArray data = obj.getJSONArray("response");
			Type collectionType = new TypeToken<Collection<Holiday>>(){}.getType();
			List<Holiday> exams = (List<Holiday>) gson.fromJson(data.toString(), collectionType);
			Log.e("gson", "length= "+exams.size());
			for(int i=0 ;i<exams.size() ; i++){
				table.insertOrUpdate(exams.get(i));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * The reply is not parsed; the raw text replaces the content of the APPOINT_HISTORY file,
	 * which clearCache deletes on every call.
	 */
	public static void fetchAppointments(Context context, HTTPManager manager,  Studentdetails studentDetail)	{
		try{
			String reqUrl = NetworkConfig.URL + "appointment/getStudentAppointment/"+studentDetail.school_id+ "/"+studentDetail.student_id ;
			String appointmentsJson = manager.queryPost(reqUrl); 
			writeFile(context, APPOINT_HISTORY, appointmentsJson);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the path-style endpoints, this one uses a query string built from the file name.
	 * Example: school 5 and student 42 give
	 * "leave-application-history.php?school_id=5&student_id=42". The raw reply replaces the
	 * ABSENSE_NOTES file.
	 */
	public static void fetchLeaves(Context context, HTTPManager manager,  Studentdetails studentDetail)	{
		try{
			String reqUrl = NetworkConfig.URL + ABSENSE_NOTES +".php?school_id="+studentDetail.school_id + "&student_id="+studentDetail.student_id ;
			String leavesJson = manager.queryPost(reqUrl);
			writeFile(context, ABSENSE_NOTES, leavesJson);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The incremental stamp comes from preferences, keyed by school id, rather than from a table.
	 * Only a reply whose integer "status" is 1 is used, and any other status changes nothing. Six
	 * school fields are copied into the student row selected by sr_no, and the stamp saved is the
	 * one carried in the reply.
	 */
	public static void getSchoolDetails(Context context, HTTPManager manager,  Studentdetails studentDetail){
		PreferenceSettings preference = PreferenceSettings.getInstance(context);
		long updatedAt = preference.getGetSchoolUpdatedat(studentDetail.school_id);
		try{
			//school/getSchool
			String schoolJSON = null ; 
			// An updatedAt of 0 means no stamp is saved for this school yet, so the full record is
			// requested.
			if(updatedAt == 0){
				schoolJSON = manager.queryPost(NetworkConfig.URL + "school/getSchool/"+studentDetail.school_id);				
			}else{
				schoolJSON = manager.queryPost(NetworkConfig.URL + "school/getSchool/"+studentDetail.school_id + "/"+updatedAt);
			}
				JSONObject parent = new JSONObject(schoolJSON);
			if(parent.getInt("status") == 1 ){
				JSONObject data = parent.getJSONObject("response");
				SchoolJson schooldData = new SchoolJson(data.toString());
				MyDataBase db = new MyDataBase(context);
				
				db.open();
				
				ContentValues studentUpdate = new ContentValues();
				studentUpdate.put("school_name", schooldData.getInstituteName());
				studentUpdate.put("school_profile_pic", schooldData.getInstituteLogo());
				studentUpdate.put("school_email", schooldData.getInstituteEmail());
				studentUpdate.put("school_call", schooldData.getInstitutePhone());
				studentUpdate.put("school_address", schooldData.getInstituteAddress());
				studentUpdate.put("school_city", schooldData.getInstituteCity());
				// The stamp is stored under the institute id from the reply, and DayUtil converts
				// its text form to the number used in the next request. It is saved before the row
				// update below, so a failure in that update still moves the stamp forward.
				PreferenceSettings.getInstance(context).setGetSchoolUpdatedat(schooldData.getInstituteID(), DayUtil.updatedATStringtoInteger(schooldData.getUpdatedAT() ));
				// sr_no is parsed as a long; text that is not numeric throws here and the school
				// fields are not written.
				db.update("student", 0, Long.parseLong(studentDetail.sr_no), studentUpdate);
				db.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Every fetch is a blocking network call made on the calling thread, one after another. The
	 * short set refreshes status, version, school details and the notice, announcement, event,
	 * poll and newsletter lists; the full set covers timetable, holidays, exams, syllabus,
	 * newsletters, appointments, CMS pages, albums and the principal's desk. An exception that
	 * reaches this try stops the remaining fetches.
	 */
	public void startUpdating(UpdatecompleteListner listner, boolean updateOnlyMinorStuffs){
		try{
			// With no student selected, nothing is fetched, but the listener is still called.
			Studentdetails studentDetail = BeldetecApplication.selectedStudentDetails ;
			String userType = PreferenceSettings.getInstance(context).getUserType();
			if(studentDetail!=null){
				if(updateOnlyMinorStuffs){
					checkStudentStatus(context, manager, studentDetail);
					fetchLatestVersion(context, manager);
					getSchoolDetails(context, manager, studentDetail);
					fetchNOTICE(context, manager, studentDetail);
					fetchAnnouncement(context, manager, studentDetail);
					fetchEvents(context, manager, studentDetail);
					fetchPolls(context, manager, studentDetail);
					fetchNewsLetter(context, manager, studentDetail);
				}else{
					fetchTimeTable(context, manager, studentDetail);
					fetchHolidays( context, manager, studentDetail);
					fetchExamTT( context, manager, studentDetail);			
					fetchSyllabus( context, manager, studentDetail);
					fetchNewsLetter( context, manager, studentDetail);
					// A null user type throws here; the catch below then skips every fetch after
					// this point.
					if(userType.equalsIgnoreCase("1")){
						fetchAssignedStudent( context, manager, studentDetail);						
					}
					fetchAppointments( context, manager, studentDetail);
								
					fetchAbout( context, manager, studentDetail);
					fetchHelp( context, manager, studentDetail);
					fetchAlbums(context, manager, studentDetail);
					fetchPrincipalDesc(context, manager, studentDetail);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
			
		// Called whatever the outcome, so it signals that the run is over, not that it succeeded.
		// It is outside the try, so a null listener throws to the caller.
		listner.onUpdateCompleted();
	}
	
	/**
	 * With a null listener nothing is mapped at all. Each non-null student is mapped in order;
	 * fetchMigration catches its own failures, so one failed mapping does not stop the next, and
	 * the reported status is true only if none of them threw.
	 */
	public void startMigration(MigrationcompleteListner listner, Studentdetails studentDetail1 , Studentdetails studentDetail2,  Studentdetails studentDetail3){
		
		// Reset before mapping, since fetchMigration can only set this flag to false.
		isSuccessful = true ;
		if(listner!=null){
			try{
				if(studentDetail1!=null){
					fetchMigration(context, manager, studentDetail1, listner);
				}
				if(studentDetail2!=null){
					fetchMigration(context, manager, studentDetail2, listner);
				}
				if(studentDetail3!=null){
					fetchMigration(context, manager, studentDetail3, listner);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
			
		if(listner!=null){
			listner.onMigrationCompleted(isSuccessful);
		}
	}
	
	/**
	 * A reply with "status" 1 and a non-empty "response" becomes a Student that updates the
	 * "student" row matched by school name. Any other status, or an empty response, writes nothing
	 * and leaves isSuccessful true; only an exception marks the migration as failed.
	 */
	public static void fetchMigration(Context context, HTTPManager manager,  Studentdetails studentDetail,	MigrationcompleteListner listner) {
		try{
			// Only spaces in the name are escaped, as %20, and the school name is encoded whole. The
			// phone number goes into the path unchanged.
			String reqUrl = NetworkConfig.URL + "school/studentMap/"+studentDetail.student_name.replaceAll(" ", "%20") + "/"+studentDetail.student_phone + "/"+Uri.encode(studentDetail.school_name) ; 
			String jsonString = manager.queryPost(reqUrl); 
			JSONObject genObj = new JSONObject(jsonString);
			int statusCode = genObj.getInt("status");
			// An empty string in "response" means there is no mapping; the check is needed because
			// getJSONObject would throw on a string value.
			if(statusCode == 1 && !genObj.get("response").equals("") ){
				JSONObject jobj = genObj.getJSONObject("response") ;
				Student student = new Student( jobj, true);
				MyDataBase db = new MyDataBase(context);
				db.open();
				db.updateStudent("student", 0, studentDetail.school_name, student);
				db.close();
			}
		}catch(Exception e){
			e.printStackTrace();
			isSuccessful = false;
		}
	}

	
	/**
	 * Callback for startUpdating, fired once at the end of a run whether or not its fetches
	 * succeeded.
	 */
	public interface  UpdatecompleteListner{
		/**
		 * Update completed.
		 */
		public void onUpdateCompleted();
	}
	
	public interface MigrationcompleteListner{
		/**
		 * status is true only if every fetchMigration call in the run finished without throwing.
		 */
		public void onMigrationCompleted(boolean status);
	}
	
}
