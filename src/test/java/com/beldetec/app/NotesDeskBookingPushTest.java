/*
 * Robolectric tests that drive the home screen's sections, the absence-note and appointment forms
 * and the push-message service against the test server, then check both the screens and the
 * server's tables. The section helper builds a MainActivity and clicks a drawer position. When the
 * intent carries a "from" extra, it first waits for the data-updated broadcast. The shown and
 * pickDate helpers flatten a view tree into text for contains checks and set a form's date through
 * its DatePickerDialog. The booking test relies on the forms field filling in call order, and the
 * push test walks three parallel collections indexed together.
 */
package com.beldetec.app;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.data.dao.Event;
import com.app.data.dao.HolidayMonth;
import com.app.data.dao.NewsLetter;
import com.app.data.dao.Notice;
import com.app.data.dao.Poll;
import com.app.data.dao.Syllabus;
import com.app.data.dao.TimetableDay;
import com.app.data.dao.Announcement;
import com.app.data.db.MyDataBase;
import com.app.gcm.MyGcmListenerService;
import com.app.utils.Const;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Absence notes, the principal's desk, booking an appointment, the help page, push messages. */
public class NotesDeskBookingPushTest extends AppTestCase {

    /** Every text shown under the view (a RecyclerView is laid out first). */
    static String shown(View v) {
        // Without measure and layout a RecyclerView has no child rows, so its item texts would be
        // missing. The fixed 480 by 6000 size gives a tall viewport, so rows below the first
        // screenful are bound too.
        if (v instanceof RecyclerView) {
            v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 480, 6000);
        }
        // The walk is depth-first. A TextView's own text comes first, then each child's in order,
        // each followed by a newline. For example, a group holding TextViews "A" and "B" yields
        // "A\nB\n".
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(shown(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** Picks a date in the form's date picker: days from today. */
    static void pickDate(android.app.Activity a, int days) {
        // Clicking the date field must open a DatePickerDialog. The cast fails if the latest
        // dialog is of another kind.
        a.findViewById(R.id.txt_select_date).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The target is today plus days on the calendar, so a month end rolls over: 31 January
        // plus 1 gives 1 February.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the positive button posted, such as the date listener filling the
        // field, before the caller reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Scans the table linearly for any row whose key field equals value as a string. A row without
     * that key throws a NullPointerException rather than being skipped.
     */
    static boolean hasRow(JsonArray table, String key, String value) {
        for (int i = 0; i < table.size(); i++)
            if (value.equals(table.get(i).getAsJsonObject().get(key).getAsString())) return true;
        return false;
    }

    MainActivity section(Intent intent, int position) throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Only an intent with a "from" extra waits for the data-updated broadcast. A plain intent
        // goes straight to the drawer click.
        if (intent.hasExtra("from"))
            await(new Callable<Boolean>() {
                public Boolean call() {
                    for (Intent i : shadowOf(main.getApplication()).getBroadcastIntents())
                        if (Const.ACTION_DATA_UPDATED.equals(i.getAction())) return true;
                    return false;
                }
            });
        ((ListView) main.findViewById(R.id.nav_list)).performItemClick(null, position, position);
        return main;
    }

    /** The home screen after the splash's full sync, showing a section. */
    MainActivity synced(int position) throws Exception {
        // The sign-in happens before the activity is built, so the sync it starts has a signed-in
        // user.
        signIn();
        return section(new Intent(context(), MainActivity.class).putExtra("from", "splashscreen"), position);
    }

    @Test
    public void absenceNotePostedFromHomeAppearsInList() throws Exception {
        signIn();
        // There is no "from" extra here, so there is no sync wait; the section fetches its notes
        // itself when opened.
        final MainActivity main = section(new Intent(context(), MainActivity.class), 5);
        // opening the section fetches the student's two notes from the school
        await(new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.container);
                // On early polls the fragment or its view may not exist yet. The empty string
                // keeps the condition false instead of throwing.
                String s = f == null || f.getView() == null ? "" : shown(f.getView().findViewById(R.id.list));
                return s.contains("Family function") && s.contains("Sick leave");
            }
        });
        // The fragment is kept so the last await reads the same list after the form has finished.
        final Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(2, ((RecyclerView) list.getView().findViewById(R.id.list)).getAdapter().getItemCount());
        shadowOf(main).clickMenuItem(R.id.action_new_note);
        final CreateAbsenseNoteActivity form = (CreateAbsenseNoteActivity) next(main);
        // Counting rows first lets the invalid submit be checked for sending nothing, and places
        // the new note at index before.
        int before = server.table("leaves").size();

        // Submitting the empty form must set an error on each of the three fields and add no row
        // to the server table.
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("Add Subject", ((EditText) form.findViewById(R.id.edt_subject)).getError().toString());
        assertEquals("Add Subject", ((EditText) form.findViewById(R.id.edt_desc)).getError().toString());
        assertEquals("Select Date", ((TextView) form.findViewById(R.id.txt_select_date)).getError().toString());
        assertEquals(before, server.table("leaves").size());

        ((EditText) form.findViewById(R.id.edt_subject)).setText("Dentist visit");
        ((EditText) form.findViewById(R.id.edt_desc)).setText("Tooth ache");
        pickDate(form, 1);
        form.findViewById(R.id.btn_submit).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return form.isFinishing();
            }
        });
        // Reading index before holds only if no other row was appended between the count and the
        // submit.
        JsonObject sent = server.table("leaves").get(before).getAsJsonObject();
        assertEquals("Dentist visit", sent.get("title").getAsString());
        assertEquals("101", sent.get("student_id").getAsString());
        // The sent leave_date must equal the text the form displayed, so the date goes out in the
        // form's display format.
        assertEquals(((TextView) form.findViewById(R.id.txt_select_date)).getText().toString(), sent.get("leave_date").getAsString());
        // the note's broadcast makes the absence-notes list fetch the history again
        await(new Callable<Boolean>() {
            public Boolean call() {
                String s = shown(list.getView().findViewById(R.id.list));
                return s.contains("Dentist visit") && s.contains("Family function") && s.contains("Sick leave");
            }
        });
    }

    @Test
    public void principalsDeskShowsThePrincipal() throws Exception {
        // Drawer position 8, opened after the full sync, is the principal's desk.
        final MainActivity main = synced(8);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The fragment fills the name only after loading, so the await polls for the exact
                // expected text.
                View v = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
                return v != null && "Dr. Meera Kulkarni".equals(((TextView) v.findViewById(R.id.txt_principle_name)).getText().toString());
            }
        });
        View v = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals("Principal, Green Valley School, Pune", ((TextView) v.findViewById(R.id.txt_principle_details)).getText().toString());
        // The welcome message is checked in the WebView's last loadData call, so it arrives as
        // page data rather than as a TextView's text.
        assertTrue(shadowOf((WebView) v.findViewById(R.id.webview)).getLastLoadData().data.contains("welcome to a new year"));
    }

    @Test
    public void helpPageShowsTheSchoolsHelp() throws Exception {
        final MainActivity main = synced(9);
        await(new Callable<Boolean>() {
            public Boolean call() {
                View v = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
                // The last load data stays null until the page has loaded something, hence the
                // null check before reading its data.
                return v != null && shadowOf((WebView) v.findViewById(R.id.webview)).getLastLoadData() != null
                        && shadowOf((WebView) v.findViewById(R.id.webview)).getLastLoadData().data.contains("Call the school office");
            }
        });
    }

    /**
     * Gets one entry per offered call, in call order, so the booking test finds its second form at
     * index 1. JUnit makes a fresh test instance per test, so the list starts empty.
     */
    List<CreateAppointmentActivity> forms = new ArrayList<CreateAppointmentActivity>();

    /** Opens the booking form from the history and returns the slots offered for that day. */
    List<String> offered(AppointmentsActivity history, int days, ShadowActivity.IntentForResult[] req) throws Exception {
        // The history starts the form for a result. The one-element req array carries that request
        // back so the caller can later deliver the result with receiveResult; each call overwrites
        // it.
        history.findViewById(R.id.btn_create_appointment).performClick();
        req[0] = shadowOf(history).getNextStartedActivityForResult();
        // The form is built from the started intent, so it receives whatever extras the history
        // put there.
        final CreateAppointmentActivity form = Robolectric.buildActivity(CreateAppointmentActivity.class, req[0].intent).setup().get();
        pickDate(form, days);
        final Spinner spinner = (Spinner) form.findViewById(R.id.spn_timeslots);
        // The spinner gets an adapter only once the picked day's slots have loaded, so its
        // presence marks the load as done.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return spinner.getAdapter() != null;
            }
        });
        List<String> slots = new ArrayList<String>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) slots.add((String) spinner.getAdapter().getItem(i));
        forms.add(form);
        return slots;
    }

    @Test
    public void bookedSlotLeavesTheSpinnerAndJoinsTheHistory() throws Exception {
        signIn();
        final AppointmentsActivity history = Robolectric.buildActivity(AppointmentsActivity.class).setup().get();
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        // Two days open two forms. The day two days ahead checks that two times are withheld, and
        // the day twenty ahead supplies the slots used for booking.
        List<String> seeded = offered(history, 2, req);
        assertFalse(seeded.contains("2:30 pm"));
        assertFalse(seeded.contains("3:00 pm"));

        List<String> free = offered(history, 20, req);
        final CreateAppointmentActivity form = forms.get(1);
        ((EditText) form.findViewById(R.id.edt_subject)).setText("Fee query: term 1/2");
        ((EditText) form.findViewById(R.id.edt_desc)).setText("Is the bus fee due?");
        // No spinner item is chosen, so the form submits the spinner's default selection at
        // position 0. That is why free.get(0) is the slot expected to disappear.
        String slot = free.get(0);
        form.findViewById(R.id.btn_submit).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return form.isFinishing();
            }
        });
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(hasRow(server.table("appointments"), "app_title", "Fee query: term 1/2"));
        assertTrue(hasRow(server.table("appointments"), "app_desc", "Is the bus fee due?"));
        // Separately built activities do not pass results to each other, so the form's result code
        // is handed to the history by hand with the original request intent. The history must then
        // show the new booking as PENDING beside an existing one.
        shadowOf(history).receiveResult(req[0].intent, shadowOf(form).getResultCode(), null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                String s = shown(history.findViewById(R.id.list));
                return s.contains("Fee query") && s.contains("PENDING") && s.contains("Progress review");
            }
        });

        // This third call fills forms index 2. The same day must now offer exactly one slot fewer:
        // eight free before gives seven after.
        List<String> after = offered(history, 20, req);
        assertFalse(after.contains(slot));
        assertEquals(free.size() - 1, after.size());
    }

    @Test
    public void pushOfEachTypeStoresRefreshesAndNotifies() throws Exception {
        signIn();
        final Context c = context();
        // These arrays and the feeds list line up by index. For example, "holiday" at index 3
        // expects type 7 and is checked with HolidayMonth.parse, while "Exam" at index 8 expects
        // 14 and uses parseExamTT.
        String[] types = {"notice", "announcement", "event", "holiday", "polls", "syllabus", "timetable", "newsletter", "Exam"};
        int[] typeInts = {11, 2, 3, 7, 1, 10, 4, 8, 14};
        List<Callable<Integer>> feeds = new ArrayList<Callable<Integer>>();
        feeds.add(new Callable<Integer>() { public Integer call() { return Notice.parse(c).size(); } });
        feeds.add(new Callable<Integer>() { public Integer call() { return Announcement.parse(c).size(); } });
        feeds.add(new Callable<Integer>() { public Integer call() { return Event.parse(c).size(); } });
        feeds.add(new Callable<Integer>() { public Integer call() { return HolidayMonth.parse(c).size(); } });
        feeds.add(new Callable<Integer>() { public Integer call() { return Poll.parse(c).size(); } });
        feeds.add(new Callable<Integer>() { public Integer call() { return Syllabus.parse(c).size(); } });
        feeds.add(new Callable<Integer>() { public Integer call() { return TimetableDay.parse(c).size(); } });
        feeds.add(new Callable<Integer>() { public Integer call() { return NewsLetter.parse(c).size(); } });
        feeds.add(new Callable<Integer>() { public Integer call() { return HolidayMonth.parseExamTT(c).size(); } });
        final NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < types.length; i++) {
            // Putting the index in the text makes each push's notification unique, so the await
            // can match it by exact text.
            final String message = "Push " + i + " " + types[i];
            // Each feed must start empty, so the later greater-than-zero check shows that this
            // push's handling filled it.
            assertEquals(types[i], 0, (int) feeds.get(i).call());
            Intent push = new Intent(c, MyGcmListenerService.class).putExtra("from", "sender").putExtra("message", message)
                    .putExtra("type", types[i]).putExtra("school_id", "1").putExtra("grade_id", "11").putExtra("section_id", "111");
            // Each start gets a distinct start id, i + 1, on a freshly created service.
            Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, i + 1);
            final Notification[] posted = new Notification[1];
            await(new Callable<Boolean>() {
                public Boolean call() {
                    for (Notification n : shadowOf(nm).getAllNotifications())
                        if (message.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) posted[0] = n;
                    return posted[0] != null;
                }
            });
            assertEquals("Green Valley School", String.valueOf(posted[0].extras.getCharSequence(Notification.EXTRA_TITLE)));
            posted[0].contentIntent.send(); // tapped: opens the splash with the type's number
            // The pending intent starts the activity through the application context, so the
            // started intent is read from the Application's shadow.
            Intent opened = shadowOf((android.app.Application) c).getNextStartedActivity();
            assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(types[i], typeInts[i], opened.getIntExtra("type", -1));
            assertTrue(types[i], feeds.get(i).call() > 0);
            MyDataBase db = new MyDataBase(c).open();
            // One row is added per push, so after push i the table holds i + 1 rows, and the
            // newest is expected last.
            Cursor rows = db.fetchAll("notifications", 1);
            assertEquals(i + 1, rows.getCount());
            rows.moveToLast();
            assertEquals(message, rows.getString(rows.getColumnIndexOrThrow("message")));
            assertEquals(types[i], rows.getString(rows.getColumnIndexOrThrow("type")));
            rows.close();
            // The database is opened and closed within each pass, so no cursor or connection
            // outlives an iteration.
            db.close();
        }
    }
}
