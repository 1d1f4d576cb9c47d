/*
 * Checks the rules that the listed items rest on, using the school server started by AppTestCase
 * and the app's own database. Most tests sign a student in first, because the fetches build their
 * addresses from BeldetecApplication.selectedStudentDetails. They then run UpdateStudentData's
 * fetches or full syncs and read back the parsed lists, the tables' stored maxima and the request
 * addresses logged under the "Logger" tag. The database, the preferences and the application's
 * static student fields are shared by everything a test calls, so each step sees what the previous
 * one stored.
 */
package com.beldetec.app;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.data.dao.Announcement;
import com.app.data.dao.Event;
import com.app.data.dao.Help;
import com.app.data.dao.HolidayMonth;
import com.app.data.dao.Notice;
import com.app.data.dao.Options;
import com.app.data.dao.Poll;
import com.app.data.dao.Student;
import com.app.data.dao.TimetableDay;
import com.app.data.db.AccouncementTable;
import com.app.data.db.EventTable;
import com.app.data.db.HelpTable;
import com.app.data.db.HolidayTable;
import com.app.data.db.MyDataBase;
import com.app.data.db.NoticeTable;
import com.app.data.db.PollOptionsTable;
import com.app.data.db.SimpleIntentService;
import com.app.data.db.TimeTableTable;
import com.app.network.UpdateStudentData;
import com.app.network.base.HTTPManager;
import com.app.network.base.NetworkConfig;
import com.app.utils.DayUtil;
import com.app.utils.PreferenceSettings;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;

/** The rules the lists rest on: date encodings, stored rows, end dates, "since" requests, poll options, personal messages. */
public class DataRulesTest extends AppTestCase {

    /**
     * Formats today plus offset days as yyyy-MM-dd by the device clock and default zone, so day(0)
     * is today and day(-1) yesterday; the expiry checks therefore hold on whatever day the tests
     * run.
     */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Reads each item's public field named title by reflection, so one helper serves Notice,
     * Event, Announcement and any other item class with such a field; the list's own order is
     * kept, which is what the ordering checks compare.
     */
    static List<String> titles(List<?> items) throws Exception {
        List<String> t = new ArrayList<String>();
        for (Object o : items) t.add((String) o.getClass().getField("title").get(o));
        return t;
    }

    /** The last request the app logged whose address holds the text. */
    static String request(String part) {
        // Keeps the last matching line, so after a second fetch of the same feed the newer address
        // wins; null when nothing matched.
        String last = null;
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Logger"))
            if (l.msg.startsWith("REQ") && l.msg.contains(part)) last = l.msg;
        return last;
    }

    /**
     * Does nothing on completion: the tests read the stored rows right after startUpdating
     * returns.
     */
    static final UpdateStudentData.UpdatecompleteListner DONE = new UpdateStudentData.UpdatecompleteListner() {
        public void onUpdateCompleted() {
        }
    };

    @Test
    public void dayUtilEncodingsRoundTripAndAgree() {
        // Each encoding must decode back to the text it came from; the event encoding splits into
        // the date and HH:mm, leaving the seconds out.
        assertEquals("2024-03-07", DayUtil.dateIntToString(DayUtil.dateStringtoInteger("2024-03-07")));
        assertEquals("2024-03-07 16:30:05", DayUtil.updatedATIntToString(DayUtil.updatedATStringtoInteger("2024-03-07 16:30:05")));
        assertArrayEquals(new String[]{"2024-03-07", "09:15"}, DayUtil.eventDateIntToString(DayUtil.eventDateStringtoInteger("2024-03-07 09:15:00")));
        // a bare date is its midnight in every encoding; a date's time part is dropped
        long midnight = DayUtil.dateStringtoInteger("2024-03-07");
        assertEquals(midnight, DayUtil.updatedATStringtoInteger("2024-03-07"));
        assertEquals(midnight, DayUtil.eventDateStringtoInteger("2024-03-07"));
        assertEquals(midnight, DayUtil.dateStringtoInteger("2024-03-07 16:30:05"));
        // Text that is not a date, and null, both give 0 instead of throwing.
        assertEquals(0, DayUtil.updatedATStringtoInteger("soon"));
        assertEquals(0, DayUtil.dateStringtoInteger(null));
        // dates ascend over month and year ends; updated-at orders within a day on a 24-hour clock
        assertTrue(DayUtil.dateStringtoInteger("2023-12-31") < DayUtil.dateStringtoInteger("2024-01-01"));
        assertTrue(DayUtil.dateStringtoInteger("2024-01-31") < DayUtil.dateStringtoInteger("2024-02-01"));
        // If 12 were read as 0, as on a 12-hour clock, 12:30 would sort before 11:00 and one of
        // these two checks would fail.
        assertTrue(DayUtil.updatedATStringtoInteger("2024-03-07 11:00:00") < DayUtil.updatedATStringtoInteger("2024-03-07 12:30:00"));
        assertTrue(DayUtil.updatedATStringtoInteger("2024-03-07 12:30:00") < DayUtil.updatedATStringtoInteger("2024-03-07 13:00:00"));
        // an end date of today has not passed LastDate(), yesterday's has
        assertTrue(DayUtil.dateStringtoInteger(day(0)) > DayUtil.LastDate());
        // Together these put LastDate() strictly between yesterday's midnight and today's, so an
        // item ending today is still current.
        assertTrue(DayUtil.dateStringtoInteger(day(-1)) < DayUtil.LastDate());
        // Pairs of day text and expected suffix: 11, 12 and 13 take th although they end in 1, 2
        // and 3, and leading zeros as in 02 and 04 are accepted.
        String[] ext = {"1", "st", "02", "nd", "3", "rd", "04", "th", "11", "th", "12", "th", "13", "th", "21", "st", "22", "nd", "23", "rd", "31", "st"};
        // Steps by two through the pairs; the day text is the assertion message, so a failure
        // names the day.
        for (int i = 0; i < ext.length; i += 2) assertEquals(ext[i], ext[i + 1], DayUtil.getDayExt(ext[i]));
    }

    @Test
    public void studentRowsInsertFetchAndUpdate() throws Exception {
        // open() returns the database itself, which lets the call chain.
        MyDataBase db = new MyDataBase(context()).open();
        // The values follow the student table's columns by position: the fetch below reads
        // school_id from the first, student_name from the tenth, student_dob from the fourteenth
        // and section_id from the last.
        long first = db.insert("student", 0, new String[]{"1", "Old name", "p1", "e1", "c1", "a1", "Old city", "s1",
                "101", "Aarav Shah", "se1", "9876543210", "sp1", "2012-04-15", "M", "l1", "11", "1", "111"});
        long second = db.insert("student", 0, new String[]{"2", "Lakeside Academy", "p2", "e2", "c2", "a2", "Thane", "s2",
                "201", "Isha K Rao", "se2", "9988776655", "sp2", "2008-06-30", "F", "l2", "21", "2", "211"});
        // Row ids rise with each insert; the first is kept because loadStudent must report it as
        // sr_no.
        assertTrue(first > 0 && second > first);
        // The third argument is a raw where clause, here matching only the second school's row.
        Cursor c = db.fetch("student", 0, "school_id='2'");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Isha K Rao", c.getString(c.getColumnIndexOrThrow("student_name")));
        assertEquals("2008-06-30", c.getString(c.getColumnIndexOrThrow("student_dob")));
        assertEquals("211", c.getString(c.getColumnIndexOrThrow("section_id")));
        c.close();
        // studentMap's ids go to the rows of that school name only
        assertEquals(1, db.updateStudent("student", 0, "Lakeside Academy", new Student(new JSONObject(
                "{student_id:'205',school_id:'2',grade_id:'22',course_id:'2',section_id:'221'}"), false)));
        db.close();

        // The selection is the student id and the school id joined by a colon, as signIn stores
        // it.
        PreferenceSettings.getInstance(context()).setSELECTEDStudent("101:1");
        ((BeldetecApplication) context()).loadStudent(context());
        // loadStudent fills the selected student from the 101 row and profile2 from the other
        // school's row, which now carries 205 and 221 from updateStudent; with only two rows
        // profile3 stays null.
        BeldetecApplication.Studentdetails me = BeldetecApplication.selectedStudentDetails;
        // sr_no is the row id that insert returned.
        assertEquals(String.valueOf(first), me.sr_no);
        assertEquals("s1", me.school_state);
        assertEquals("l1", me.student_location);
        assertEquals("205", BeldetecApplication.profile2.student_id);
        assertEquals("221", BeldetecApplication.profile2.section_id);
        assertNull(BeldetecApplication.profile3);
        // the school's details update this student's row (by its sr_no), not the other
        UpdateStudentData.getSchoolDetails(context(), new HTTPManager(context()), me);
        ((BeldetecApplication) context()).loadStudent(context());
        // Green Valley School and Pune come from the server's school 1 details and replace Old
        // name and Old city; Thane shows that the other school's row kept its city.
        assertEquals("Green Valley School", BeldetecApplication.selectedStudentDetails.school_name);
        assertEquals("Pune", BeldetecApplication.selectedStudentDetails.school_city);
        assertEquals("Thane", BeldetecApplication.profile2.school_city);
    }

    @Test
    public void expiredItemsAreNotListed() throws Exception {
        // Sign-in comes first so the sync's requests carry school 1, grade 11 and section 111.
        signIn();
        Context c = context();
        new UpdateStudentData(c).startUpdating(DONE, true);
        // dates ascend; the seed's ended notice, event and announcement are left out
        assertEquals(Arrays.asList("Parent Teacher Meeting", "Class 1 picnic forms"), titles(Notice.parse(c)));
        // Events are listed in date order too; the announcement check only asks that the ended one
        // is absent.
        assertEquals(Arrays.asList("Story Telling", "Annual Sports Meet"), titles(Event.parse(c)));
        assertFalse(titles(Announcement.parse(c)).contains("Bus route change"));

        // One JSON text serves all three types, because Gson fills the fields each class declares
        // and ignores the rest. For i = 0 the end date is today and for i = 1 it is yesterday;
        // every other date is two days back.
        Gson g = new Gson();
        for (int i = 0; i < 2; i++) {
            String json = "{id:'9" + i + "',title:'" + (i == 0 ? "Ends today" : "Ended yesterday") + "',description:'d',notice_date:'"
                    + day(-2) + "',ann_date:'" + day(-2) + "',event_date:'" + day(-2) + "',event_time:'9:00 AM',location:'',end_date:'"
                    + day(-i) + "',status:'1',updated_on:'" + day(-2) + " 08:00:00'}";
            new NoticeTable(c).insertOrUpdate(g.fromJson(json, Notice.class));
            new AccouncementTable(c).insertOrUpdate(g.fromJson(json, Announcement.class));
            new EventTable(c).insertOrUpdate(g.fromJson(json, Event.class));
        }
        // Each of the three lists must keep the item that ends today and drop yesterday's,
        // matching the LastDate() bounds checked above.
        for (List<String> t : Arrays.asList(titles(Notice.parse(c)), titles(Announcement.parse(c)), titles(Event.parse(c)))) {
            assertTrue(t.contains("Ends today"));
            assertFalse(t.contains("Ended yesterday"));
        }
    }

    @Test
    public void sinceRequestsSendTheStoredMaxAndMergeOnlyNewRows() throws Exception {
        signIn();
        Context c = context();
        HTTPManager http = new HTTPManager(c);
        BeldetecApplication.Studentdetails me = BeldetecApplication.selectedStudentDetails;
        UpdateStudentData.fetchNOTICE(c, http, me);
        // With no notices stored, the first request carries no time at all.
        assertTrue(request("notice/").endsWith("/notice/getNotice/1/11/111"));
        // getMaxTime is the largest stored updated-at encoding; the seed's newest notice was
        // updated yesterday at 11:00.
        long max = new NoticeTable(c).getMaxTime();
        assertEquals(DayUtil.updatedATStringtoInteger(day(-1) + " 11:00:00"), max);
        // locally: the newest notice gone, the other one retitled
        SQLiteDatabase db = c.openOrCreateDatabase("db_school", Context.MODE_PRIVATE, null);
        // Works on the app's db_school file directly, so the table's own code sees only the
        // result: row 2 gone and row 1 retitled, which lowers the stored max below yesterday
        // 11:00.
        db.delete("Notice", "_id=2", null);
        ContentValues cv = new ContentValues();
        cv.put("title", "Kept locally");
        db.update("Notice", cv, "_id=1", null);
        db.close();
        long older = new NoticeTable(c).getMaxTime();
        assertTrue(older > 0 && older < max);
        // The second fetch appends that lower max; the row updated after it comes back, while row
        // 1, not newer than the max, keeps its local title.
        UpdateStudentData.fetchNOTICE(c, http, me);
        assertTrue(request("notice/").endsWith("/notice/getNotice/1/11/111/" + older));
        assertEquals(Arrays.asList("Kept locally", "Class 1 picnic forms"), titles(Notice.parse(c)));

        // the other incremental feeds: a second full sync asks from each stored max
        new UpdateStudentData(c).startUpdating(DONE, false);
        // The first sync fills the tables; only the second sends each table's max, which request()
        // then finds as the latest address.
        new UpdateStudentData(c).startUpdating(DONE, false);
        long[] maxes = {new HolidayTable(c).getMaxTime(), new TimeTableTable(c).getMaxTime(), new HelpTable(c).getMaxTime()};
        String[] paths = {"holiday/getHoliday/1/", "timetable/getTimetable/1/1/11/111/", "cms/getCms/1/help/"};
        // Each path ends with a slash, so a correct request is the path followed directly by that
        // table's max; the request itself is the failure message.
        for (int i = 0; i < paths.length; i++) {
            assertTrue(paths[i], maxes[i] > 0);
            assertTrue(request(paths[i]), request(paths[i]).endsWith(paths[i] + maxes[i]));
        }
        // For holidays the max is the seed's newest update, yesterday at 10:00.
        assertEquals(DayUtil.updatedATStringtoInteger(day(-1) + " 10:00:00"), maxes[0]);
        // rows sent again (timetable and exams keep a midnight) replace theirs; "no new data" keeps the page
        assertEquals(5, TimetableDay.parse(c).size());
        // Exam entries are counted across every HolidayMonth that parseExamTT returns.
        int exams = 0;
        for (HolidayMonth m : HolidayMonth.parseExamTT(c)) exams += m.holidays.size();
        assertEquals(2, exams);
        assertTrue(Help.parse(c).getContent().contains("school office"));
        // the school's details too, from the time stored per school
        UpdateStudentData.getSchoolDetails(c, http, me);
        // Called twice: the first call stores the school's updated-at time under school id 1, and
        // the second sends it.
        UpdateStudentData.getSchoolDetails(c, http, me);
        long school = PreferenceSettings.getInstance(c).getGetSchoolUpdatedat("1");
        assertTrue(school > 0 && request("school/getSchool/").endsWith("school/getSchool/1/" + school));
    }

    @Test
    public void refetchedPollReplacesItsOptions() throws Exception {
        signIn();
        Context c = context();
        // A stale option with id 99 is stored under poll 1 before any fetch, so the option lists
        // below show it was replaced rather than kept beside the fetched ones.
        new PollOptionsTable(c).insertOrUpdate(new Options("Stale", "99"), "1");
        UpdateStudentData.fetchPolls(c, new HTTPManager(c), BeldetecApplication.selectedStudentDetails);
        // Fetched twice; three polls afterwards, not six, show that a refetch does not duplicate
        // them.
        UpdateStudentData.fetchPolls(c, new HTTPManager(c), BeldetecApplication.selectedStudentDetails);
        List<Poll> polls = Poll.parse(c);
        assertEquals(3, polls.size());
        for (Poll p : polls) {
            if (p.poll_id.equals("1")) {
                assertEquals(Arrays.asList("Saturday", "Sunday"), p.options);
                assertEquals(Arrays.asList("1", "2"), p.option_ids);
            } else if (p.poll_id.equals("2")) {
                assertEquals(Arrays.asList("Zoo", "Museum", "Either"), p.options);
            }
        }

        // the same polls stored through the service, as the system starts it, for Diya and then
        // again for Aarav: each sibling keeps a row of each poll
        Intent sent = new Intent(c, SimpleIntentService.class).putExtra(SimpleIntentService.PARAM_TYPE_MSG, SimpleIntentService.Polls)
                .putExtra(SimpleIntentService.PARAM_IN_MSG, new HTTPManager(c).queryPost(NetworkConfig.URL + "poll/getPollWithParameters/1/11/111"));
        // Aarav's details are kept because signIn below replaces the static selected student with
        // Diya's.
        BeldetecApplication.Studentdetails aarav = BeldetecApplication.selectedStudentDetails;
        signIn("102", "Diya Shah", "12", "121");
        BeldetecApplication.Studentdetails diya = BeldetecApplication.selectedStudentDetails;
        // buildIntentService runs the service's handler on the test thread, so its rows are stored
        // before the next line.
        Robolectric.buildIntentService(SimpleIntentService.class, sent).create().handleIntent();
        // Aarav is restored by assigning the static field, without setSELECTEDStudent or
        // loadStudent, so only the in-memory selection changes.
        BeldetecApplication.selectedStudentDetails = aarav;
        Robolectric.buildIntentService(SimpleIntentService.class, sent).create().handleIntent();
        // Three polls for each student after both runs show that the second run did not take over
        // Diya's rows.
        assertEquals(3, Poll.parse(c).size());
        BeldetecApplication.selectedStudentDetails = diya;
        assertEquals(3, Poll.parse(c).size());
    }

    @Test
    public void personalMessageListedOnlyForItsStudent() throws Exception {
        signIn();
        Context c = context();
        UpdateStudentData.fetchAnnouncement(c, new HTTPManager(c), BeldetecApplication.selectedStudentDetails);
        // listed although it has ended, dated by its update (yesterday afternoon): newest first
        assertEquals(Arrays.asList("Pesrsonel Message", "Class 1 A reading hour", "School reopens"), titles(Announcement.parse(c)));
        // Diya selected on the same phone: Aarav's personal message is not hers
        signIn("102", "Diya Shah", "12", "121");
        // Before her own fetch Diya sees none of Aarav's announcements, so stored announcements
        // are listed per student.
        assertEquals(0, Announcement.parse(c).size());
        UpdateStudentData.fetchAnnouncement(c, new HTTPManager(c), BeldetecApplication.selectedStudentDetails);
        List<String> t = titles(Announcement.parse(c));
        // Her fetch brings the school-wide announcement but not the personal one.
        assertTrue(t.contains("School reopens"));
        assertFalse(t.contains("Pesrsonel Message"));
    }
}
