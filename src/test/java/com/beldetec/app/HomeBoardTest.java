/*
 * Drives the app's screens from the splash onward against the school server, one flow per test.
 * home(Intent) builds SplashActivity with the given extras and, through AppTestCase.next, builds
 * the screen the splash starts, keeping it in main; home() first signs Aarav in and then waits for
 * the sync's first broadcast. The other helpers all work on main: open clicks a drawer row and
 * waits for a new fragment in the container, and loaded waits for a fragment's card list. texts
 * and tap lay out cards and search their text views, and shown builds the next screen main
 * started.
 */
package com.beldetec.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.data.db.MyDataBase;
import com.app.network.UpdateStudentData;
import com.app.network.base.HTTPManager;
import com.app.utils.Const;
import com.app.utils.PreferenceSettings;
import com.beldetec.app.fragment.EventsFragment;
import com.beldetec.app.fragment.HelpFragment;
import com.beldetec.app.fragment.ListFragment;
import com.beldetec.app.fragment.NoticeBoardFragment;
import com.beldetec.app.fragment.PrincipleDeskFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home sections and notifications, students, notice board, polls, events. */
public class HomeBoardTest extends AppTestCase {
    /**
     * Replaced each time a test runs home again, so open, current and shown act on the latest home
     * screen.
     */
    MainActivity main;

    /** Through the splash (its sync) to the home screen it opens with these extras. */
    MainActivity home(Intent extras) throws Exception {
        // Set before the splash runs; the poll test expects this id in the answer the server
        // stores.
        PreferenceSettings.getInstance(context()).setDeviceID("DEV1");
        // The given intent itself becomes the splash's launch intent, so notification extras reach
        // the splash unchanged.
        return (MainActivity) next(Robolectric.buildActivity(SplashActivity.class,
                extras.setClass(context(), SplashActivity.class)).setup().get());
    }

    /** Signed in, home from the splash, its full sync ended (the reload sent). */
    void home() throws Exception {
        signIn();
        main = home(new Intent());
        // The first broadcast recorded on the application marks the end of the splash's sync.
        await(() -> !shadowOf(main.getApplication()).getBroadcastIntents().isEmpty());
    }

    Fragment open(int position) throws Exception {
        // Kept so the wait below passes only once the container holds a different fragment whose
        // view exists; clicking the row already shown would fail after 20 s.
        final Fragment before = current();
        shadowOf((ListView) main.findViewById(R.id.nav_list)).performItemClick(position);
        await(() -> current() != before && current().getView() != null);
        return current();
    }

    Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The fragment's card list once loaded. */
    RecyclerView loaded(final Callable<Fragment> f) throws Exception {
        // The fragment is asked for anew on each check because a pager page may not exist yet; the
        // list counts as loaded once the progress bar is GONE and the adapter is set.
        await(() -> f.call() != null && f.call().getView() != null
                && f.call().getView().findViewById(R.id.progressBar).getVisibility() == View.GONE
                && ((RecyclerView) f.call().getView().findViewById(R.id.list)).getAdapter() != null);
        return (RecyclerView) f.call().getView().findViewById(R.id.list);
    }

    RecyclerView tab(NoticeBoardFragment board, final int i) throws Exception {
        ((TabLayout) board.getView().findViewById(R.id.tabs)).getTabAt(i).select();
        // getRegisteredFragment may return null until the pager builds the page, which the wait in
        // loaded allows for.
        final NoticeBoardFragment.ViewPagerAdapter pages = (NoticeBoardFragment.ViewPagerAdapter)
                ((ViewPager) board.getView().findViewById(R.id.viewpager)).getAdapter();
        return loaded(() -> pages.getRegisteredFragment(i));
    }

    /** The screen main started. */
    Activity shown() throws Exception {
        return next(main);
    }

    /** Texts of the cards' views with this id (0: every TextView). */
    static List<String> texts(RecyclerView rv, int id) {
        // Id 0 gathers every TextView; texts come card by card and, within a card, in depth-first
        // order.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) collect(card(rv, i), id, out);
        return out;
    }

    static void collect(View v, int id, List<String> out) {
        // A matching TextView is collected and, if it is also a ViewGroup, still searched; for
        // views that are not groups the loop ends at once.
        if (v instanceof TextView && (id == 0 || v.getId() == id)) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            collect(((ViewGroup) v).getChildAt(i), id, out);
    }

    /** Taps the card showing this title; returns the screen it opens. */
    Activity tap(RecyclerView rv, String title) throws Exception {
        // Lays the list out again for every card, finds the first card whose txt_title views
        // include the title, clicks it and builds the screen main started from it.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            List<String> t = new ArrayList<>();
            collect(card(rv, i), R.id.txt_title, t);
            if (t.contains(title)) {
                card(rv, i).performClick();
                return shown();
            }
        }
        throw new AssertionError("no card " + title);
    }

    /** The text of a view of the details screen, in its fragment when it has one. */
    static String text(Activity a, int id) {
        // Details screens that host a fragment in R.id.container keep their views in it; the
        // others are read from the activity itself.
        Fragment f = ((AppCompatActivity) a).getSupportFragmentManager().findFragmentById(R.id.container);
        return ((TextView) (f == null ? a.findViewById(id) : f.getView().findViewById(id))).getText().toString();
    }

    @Test
    public void eachSectionOpensAndANotificationOpensItsItem() throws Exception {
        // The home screen opens on the notice board, whose first tab lists the current notices.
        home();
        NoticeBoardFragment board = (NoticeBoardFragment) current();
        assertEquals(Arrays.asList("Parent Teacher Meeting", "Class 1 picnic forms"), texts(tab(board, 0), R.id.txt_title));
        // Indexed by drawer position; position 0 is the board already shown, so the loop starts at
        // 1. shows holds the expected text per position and null where none is checked; it is
        // shorter than kinds, but positions 8 and 9 hold neither list kind, so it is never read
        // there.
        Class<?>[] kinds = {null, EventsFragment.class, ListFragment.class, ListFragment.class, ListFragment.class,
                ListFragment.class, ListFragment.class, ListFragment.class, PrincipleDeskFragment.class, HelpFragment.class};
        String[] shows = {null, "Annual Sports Meet", "Pesrsonel Message", "MONDAY", "Annual Day", null,
                "Class 1 Maths", "Maths Unit Test"};
        for (int s = 1; s < kinds.length; s++) {
            // ABSENCE NOTES is left at once, while its notes are still being fetched
            if (s == 5) shadowOf((ListView) main.findViewById(R.id.nav_list)).performItemClick(s++);
            // At s = 5 the click above has advanced s to 6, so open(6) replaces position 5's
            // fragment before it has loaded, and kinds[5] is never checked.
            final Fragment f = open(s);
            assertSame(kinds[s], f.getClass());
            if (f instanceof ListFragment || f instanceof EventsFragment) {
                List<String> shown = texts(loaded(() -> f), 0);
                if (shows[s] != null) assertTrue(s + ": " + shown, shown.contains(shows[s]));
            }
        }
        // EVENTS is left for ANNOUNCEMENTS once its events are read, before they are shown
        ListView nav = (ListView) main.findViewById(R.id.nav_list);
        // The pending transaction is run at once so the events fragment starts its load;
        // backgroundLoadsEnded lets that load finish without running the main looper, so its
        // result is still queued when ANNOUNCEMENTS replaces the fragment.
        shadowOf(nav).performItemClick(1);
        main.getSupportFragmentManager().executePendingTransactions();
        backgroundLoadsEnded();
        shadowOf(nav).performItemClick(2);
        main.getSupportFragmentManager().executePendingTransactions();
        final Fragment announcements = current();
        assertTrue(texts(loaded(() -> announcements), 0).contains("Pesrsonel Message"));
        // a notification's message (as SplashActivity passes it) opens the matching item
        Object[][] notes = {{11, "New notice: Parent Teacher Meeting on Saturday", "Parent Teacher Meeting"},
                {3, "Reminder: annual sports meet", "Annual Sports Meet"}};
        // Each row gives the type extra, the message and the title the opened screen must show; a
        // new home is started through the splash for each row.
        for (Object[] n : notes) {
            main = home(new Intent().putExtra("message", (String) n[1]).putExtra("type", (int) n[0])
                    .putExtra("school_name", "Green Valley School"));
            Activity details = shown();
            // The details screen keeps the notification's type.
            assertEquals(n[0], details.getIntent().getIntExtra("type", 0));
            assertEquals(n[2], text(details, R.id.txt_title));
        }
    }

    @Test
    public void addingAndSwitchingStudents() throws Exception {
        home();
        int[] adds = {R.id.action_add_student, R.id.action_add_prospect};
        Class<?>[] screens = {AddStudentActivity.class, AddProspectActivity.class};
        for (int i = 0; i < 2; i++) {
            // clickMenuItem only records the started intent; the screens are not built, and only
            // their class and the boolean extra named extra are checked.
            shadowOf(main).clickMenuItem(adds[i]);
            Intent add = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), add.getComponent().getClassName());
            assertTrue(add.getBooleanExtra("extra", false));
        }
        // a second student stored as AddStudentActivity does, then its broadcast
        MyDataBase db = new MyDataBase(context());
        // Stored in the column order that signIn uses: Diya, student 102, grade 12, section 121 of
        // school 1.
        db.open();
        db.insert("student", 0, new String[]{"1", "Green Valley School", "school1.png", "", "", "", "Pune", "",
                "102", "Diya Shah", "", "9876543210", "", "2010-09-02", "F", "NA", "12", "1", "121"});
        db.close();
        // The broadcast reaches its receiver only when the main looper runs, hence the idle.
        main.sendBroadcast(new Intent("new_profile_added_action"));
        shadowOf(Looper.getMainLooper()).idle();

        final Fragment events = open(1);
        assertEquals(Arrays.asList("Story Telling", "Annual Sports Meet"), texts(loaded(() -> events), R.id.txt_title));
        UpdateStudentData.fetchLeaves(context(), new HTTPManager(context()), BeldetecApplication.selectedStudentDetails);
        // fetchLeaves caches the absence notes in a file in the app's files directory; the switch
        // below must remove it.
        assertTrue(context().getFileStreamPath(UpdateStudentData.ABSENSE_NOTES).exists());

        shadowOf(main).clickMenuItem(R.id.action_switch_student);
        AlertDialog pick = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog offers only the other student, shown as the name with the school in brackets.
        assertEquals(Arrays.asList("Diya Shah (Green Valley School)"), Arrays.asList(shadowOf(pick).getItems()));
        shadowOf(pick).clickOnItem(0);
        // Choosing Diya stores 102:1 as the selection and moves Aarav to profile2.
        assertEquals("102:1", PreferenceSettings.getInstance(context()).getSELECTEDStudent(""));
        assertEquals("Diya Shah", main.getSupportActionBar().getSubtitle());
        assertEquals("101", BeldetecApplication.profile2.student_id);
        // the previous student's cached notes are gone; the events are Class 2's after the sync
        assertFalse(context().getFileStreamPath(UpdateStudentData.ABSENSE_NOTES).exists());
        // Waits for the progress dialog to close and a new fragment to show, which the switch's
        // sync brings; Class 2 then sees only the sports meet.
        await(() -> !main.pd.isShowing() && current() != events && current().getView() != null);
        assertEquals(Arrays.asList("Annual Sports Meet"), texts(loaded(this::current), R.id.txt_title));
    }

    @Test
    public void noticeBoardTabsANoticeAndANewsletter() throws Exception {
        home();
        NoticeBoardFragment board = (NoticeBoardFragment) current();
        assertEquals(Arrays.asList("Founders Day", "Harvest Festival", "Winter Break"), texts(tab(board, 1), R.id.txt_title));
        RecyclerView letters = tab(board, 2);
        assertEquals(Arrays.asList("Principal's Note", "Monthly Newsletter"), texts(letters, R.id.txt_title));
        assertEquals(Arrays.asList("Which day suits you for the PTM?", "Should Class 1 visit the zoo or the museum?",
                "Should the library open on Saturdays?"), texts(tab(board, 3), R.id.txt_title));

        // The tapped notice's screen has the upper-cased notice string as its title and no map.
        Activity notice = tap(tab(board, 0), "Parent Teacher Meeting");
        assertEquals(notice.getString(R.string.notice).toUpperCase(), title(notice));
        assertEquals("PTM for all classes on Saturday, 9 am to 12 noon.", text(notice, R.id.txt_description));
        assertEquals(View.GONE, notice.findViewById(R.id.layout_map).getVisibility());

        // The letters tab is selected again before tapping, since tab 0 was selected in between
        // and the list read earlier may no longer be the one on screen.
        letters = tab(board, 2);
        Activity letter = tap(letters, "Monthly Newsletter");
        assertEquals("News, results and photos of the month.", text(letter, R.id.txt_description));
        assertEquals("Read the full newsletter", text(letter, R.id.txt_pdf));
        // The PDF link opens an ACTION_VIEW intent for the newsletter's file under the server's
        // base address.
        letter.findViewById(R.id.txt_pdf).performClick();
        Intent pdf = shadowOf(letter).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals(Uri.parse(server.getBaseUrl() + "pdf/newsletter-1.pdf"), pdf.getData());
        // A letter without a PDF hides the link.
        assertEquals(View.GONE, tap(letters, "Principal's Note").findViewById(R.id.txt_pdf).getVisibility());
    }

    @Test
    public void answeringAPollSendsItAndTheListDropsIt() throws Exception {
        home();
        final NoticeBoardFragment board = (NoticeBoardFragment) current();
        final Activity poll = tap(tab(board, 3), "Which day suits you for the PTM?");
        // The first poll offers Saturday and Sunday; a submit before any choice is refused with a
        // toast and keeps the screen open.
        assertEquals("Sunday", text(poll, R.id.txt_option2));
        poll.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please select an option.", ShadowToast.getTextOfLatestToast());
        assertFalse(poll.isFinishing());

        // an answer the school refuses (it no longer lists the student) is told, and the poll stays open
        String student = BeldetecApplication.selectedStudentDetails.student_id;
        // The server does not list student 109, so this answer is refused; the real id is put back
        // afterwards.
        BeldetecApplication.selectedStudentDetails.student_id = "109";
        poll.findViewById(R.id.framelayout1).performClick();
        poll.findViewById(R.id.btn_submit).performClick();
        await(() -> "Unable to post your answer. Try again later.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(poll.isFinishing());
        BeldetecApplication.selectedStudentDetails.student_id = student;

        // Option 2 and then option 1 are chosen, so the last choice is sent and option_id 1 is
        // expected.
        poll.findViewById(R.id.framelayout2).performClick();
        poll.findViewById(R.id.framelayout1).performClick();
        poll.findViewById(R.id.btn_submit).performClick();
        await(poll::isFinishing);
        assertEquals("Thank you for your answer.", ShadowToast.getTextOfLatestToast());
        JsonObject sent = null;
        for (JsonElement e : server.table("answers"))
            if (e.getAsJsonObject().get("student_id").getAsString().equals("101")) sent = e.getAsJsonObject();
        // Joined as school, poll, option and device, so a single comparison checks all four.
        assertEquals("1/1/1/DEV1", sent.get("school_id").getAsString() + "/" + sent.get("poll_id").getAsString()
                + "/" + sent.get("option_id").getAsString() + "/" + sent.get("device_id").getAsString());
        // The pager's adapter is looked up afresh on each check; the wait passes once the answered
        // poll is gone from the tab.
        await(() -> texts(loaded(() -> ((NoticeBoardFragment.ViewPagerAdapter) ((ViewPager) board.getView()
                .findViewById(R.id.viewpager)).getAdapter()).getRegisteredFragment(3)), R.id.txt_title)
                .equals(Arrays.asList("Should Class 1 visit the zoo or the museum?", "Should the library open on Saturdays?")));

        // a second answer, then a new start: the splash's sync fetches every poll again
        final Activity zoo = tap(tab(board, 3), "Should Class 1 visit the zoo or the museum?");
        // Answers the zoo poll with option 1, leaving only the library poll unanswered.
        zoo.findViewById(R.id.framelayout1).performClick();
        zoo.findViewById(R.id.btn_submit).performClick();
        await(zoo::isFinishing);
        // A new start through the splash; its sync fetches the polls again, yet both answered
        // polls stay off the tab.
        main = home(new Intent());
        final NoticeBoardFragment again = (NoticeBoardFragment) current();
        await(() -> texts(tab(again, 3), R.id.txt_title).equals(Arrays.asList("Should the library open on Saturdays?")));
        // this start's full sync (its reload has no "type") ends within the test
        await(() -> {
            // Counts reload broadcasts, the ones without a type extra; two means the first start's
            // sync and this start's sync have both ended.
            int reloads = 0;
            for (Intent i : shadowOf(main.getApplication()).getBroadcastIntents()) if (!i.hasExtra("type")) reloads++;
            return reloads == 2;
        });
    }

    @Test
    public void eventsAndAnEventsMapMarker() throws Exception {
        home();
        final Fragment events = open(1);
        RecyclerView list = loaded(() -> events);
        // two event pushes close together: while their reloads wait in the background a tap opens
        // the event tapped, and once both have ended each event is listed once
        CountDownLatch held = holdBackgroundLoads();
        // holdBackgroundLoads above blocks AsyncTask's serial queue, so the reloads these two
        // pushes start wait behind it; the idle that follows delivers the pushes.
        for (int i = 0; i < 2; i++) main.sendBroadcast(new Intent(Const.ACTION_DATA_UPDATED).putExtra("type", 3));
        shadowOf(Looper.getMainLooper()).idle();
        Activity event = tap(list, "Annual Sports Meet");
        // Released here; backgroundLoadsEnded waits for both reloads, and the idle after it shows
        // their results.
        held.countDown();
        backgroundLoadsEnded();
        shadowOf(Looper.getMainLooper()).idle();
        // Both reloads ran against the same list, yet each event appears once.
        assertEquals(Arrays.asList("Story Telling", "Annual Sports Meet"), texts(list, R.id.txt_title));
        assertEquals(event.getString(R.string.events).toUpperCase(), title(event));
        assertEquals("Green Valley Ground, Pune", text(event, R.id.txt_event_venue));
        assertEquals("9:00 AM", text(event, R.id.txt_event_at));
        // Runs the looper past the half-second delay after which the screen adds its map.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((AppCompatActivity) event).getSupportFragmentManager()
                .findFragmentById(R.id.map_container)).getMapAsync(m -> map[0] = m);
        // getMapAsync hands over the map, and the wait lasts until a marker is on it.
        await(() -> map[0] != null && !map[0].getMarkers().isEmpty());
        LatLng at = map[0].getMarkers().get(0).getPosition(), camera = map[0].getCameraTarget();
        // The marker and the camera target must be the same point, compared as one string of four
        // numbers.
        assertEquals("18.5204,73.8567,18.5204,73.8567", at.latitude + "," + at.longitude + "," + camera.latitude + "," + camera.longitude);
        // the phone turned within half a second of opening the event: the screen that is gone adds no map
        tap(list, "Annual Sports Meet").recreate();
        // Runs the looper past the delay of the screen that recreate replaced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // an event without a location has no venue and no map
        Activity plain = tap(list, "Story Telling");
        // Story Telling has no location, so its venue row is hidden.
        assertEquals(View.GONE, plain.findViewById(R.id.llvenue).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Even after the delay has passed, no map fragment has been added.
        assertNull(((AppCompatActivity) plain).getSupportFragmentManager().findFragmentById(R.id.map_container));
    }
}
