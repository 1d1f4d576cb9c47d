/*
 * Robolectric tests for the list sections reached from the home screen drawer (announcements,
 * timetable, gallery, exams and syllabus) and the screens their cards open. The open helper signs
 * in and can run UpdateStudentData's sync on a background thread. It then builds MainActivity as
 * if started from the splash, taps a drawer position and polls until the list shows the expected
 * card count and a broadcast has been sent. It stores that activity in main, which the tests then
 * use to follow taps and reach system services.
 */
package com.beldetec.app;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.network.UpdateStudentData;
import com.app.utils.Const;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The list sections after sign-in and sync, and the screens they open. */
public class SectionListsTest extends AppTestCase {
    /**
     * Set by each call to open and read by the tests that follow it.
     */
    MainActivity main;

    /**
     * Signs in, runs the splash's part of the sync when asked, opens the home screen from the
     * splash (full sync, then reload) and taps the section; waits until it lists that many cards.
     */
    RecyclerView open(int section, boolean splashPart, final int cards) throws Exception {
        signIn();
        if (splashPart) {
            // A one-element array is used because the lambda can only capture effectively final
            // locals but still needs to set the flag.
            final boolean[] done = new boolean[1];
            // The sync runs off the main thread while await polls the flag it sets on completion.
            new Thread(() -> new UpdateStudentData(context()).startUpdating(() -> done[0] = true, true)).start();
            await(() -> done[0]);
        }
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context(), MainActivity.class).putExtra("from", "splashscreen")).setup().get();
        shadowOf((ListView) main.findViewById(R.id.nav_list)).performItemClick(section);
        await(() -> {
            RecyclerView rv = list(main.getSupportFragmentManager().findFragmentById(R.id.container).getView());
            // the sync has ended (its reload sent) and the list shows the cards
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == cards
                    && shadowOf(main.getApplication()).getBroadcastIntents().size() > 0;
        });
        return list(main.getSupportFragmentManager().findFragmentById(R.id.container).getView());
    }

    static RecyclerView list(View root) {
        // A null root gives null, so the polling in open can run before the fragment has a view.
        return root == null ? null : (RecyclerView) root.findViewById(R.id.list);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Formats today plus offset days in the default locale. For example, offset -1 with "dd" gives
     * yesterday's two-digit day of month.
     */
    static String day(int offset, String format) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat(format).format(c.getTime());
    }

    @Test
    public void announcementsNewestFirstWithPersonalMessageAndDetails() throws Exception {
        // Section 2 with the splash part of the sync, expecting three cards.
        RecyclerView rv = open(2, true, 3);
        // the personal message has ended but is listed, dated by its update (yesterday 16:30)
        assertEquals("Pesrsonel Message", text(card(rv, 0), R.id.txt_title));
        assertEquals(day(-1, "dd"), text(card(rv, 0), R.id.txt_announcement_day));
        assertEquals("Class 1 A reading hour", text(card(rv, 1), R.id.txt_title));
        assertEquals("School reopens", text(card(rv, 2), R.id.txt_title));
        // two reloads close together (as when two syncs end): while they wait in the background
        // the list still shows its cards and a tap opens the card tapped
        CountDownLatch held = holdBackgroundLoads();
        main.sendBroadcast(new Intent(Const.ACTION_DATA_UPDATED));
        main.sendBroadcast(new Intent(Const.ACTION_DATA_UPDATED));
        // Idling delivers the two broadcasts to their receivers on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        card(rv, 1).performClick();
        Activity details = next(main);
        held.countDown();
        assertEquals(details.getString(R.string.announcement), title(details));
        assertEquals("Class 1 A reading hour", text(details, R.id.txt_title));
        assertEquals("Reading hour moves to Thursday.", text(details, R.id.txt_description));
        // once both have ended, each announcement is listed once
        backgroundLoadsEnded();
        shadowOf(Looper.getMainLooper()).idle();
        // Still three cards after both reloads means the second reload did not append duplicates.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("Class 1 A reading hour", text(card(rv, 1), R.id.txt_title));
    }

    @Test
    public void timetableDaysAndADayPeriods() throws Exception {
        // Section 3 without the splash part, expecting five day cards.
        RecyclerView rv = open(3, false, 5);
        assertEquals("MONDAY", text(card(rv, 0), R.id.txt_day));
        assertEquals("English, Maths, BREAK, Science, Art", text(card(rv, 0), R.id.txt_subjects));
        assertEquals("FRIDAY", text(card(rv, 4), R.id.txt_day));
        card(rv, 0).performClick();
        Activity details = next(main);
        assertEquals("Monday", title(details));
        // The periods list sits inside the details screen's container view.
        RecyclerView periods = list(details.findViewById(R.id.container));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < periods.getAdapter().getItemCount(); i++)
            shown.add(text(card(periods, i), R.id.title));
        assertEquals(Arrays.asList("English", "Maths", "BREAK", "Science", "Art"), shown);
        // The break period's card is white, while a subject period's card has another colour.
        assertEquals(Color.WHITE, ((CardView) card(periods, 2)).getCardBackgroundColor().getDefaultColor());
        assertNotEquals(Color.WHITE, ((CardView) card(periods, 1)).getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void galleryAlbumsAndAnAlbumsPhotos() throws Exception {
        RecyclerView rv = open(4, false, 2);
        assertEquals("Annual Day", text(card(rv, 0), R.id.tv_caption));
        // The count label always reads "Photos", even for a single photo.
        assertEquals("3 Photos", text(card(rv, 0), R.id.tv_photos));
        assertEquals("1 Photos", text(card(rv, 1), R.id.tv_photos));
        card(rv, 0).performClick();
        Activity album = next(main);
        assertEquals("Annual Day", title(album));
        RecyclerView photos = (RecyclerView) album.findViewById(R.id.list);
        List<String> captions = new ArrayList<>();
        for (int i = 0; i < photos.getAdapter().getItemCount(); i++)
            captions.add(text(card(photos, i), R.id.tv_caption));
        assertEquals(Arrays.asList("Opening dance", "Prize giving", "Choir"), captions);
    }

    @Test
    public void examsGroupedByMonth() throws Exception {
        // seed: Maths Unit Test today+6, English Unit Test today+7
        List<String> expected = new ArrayList<>();
        String[] titles = {"Maths Unit Test", "English Unit Test"};
        for (int i = 0; i < 2; i++) {
            // The month header is upper-cased in the default locale, and is added only once for
            // days that share a month.
            String month = day(6 + i, "MMMM yyyy").toUpperCase();
            if (!expected.contains(month)) expected.add(month);
            // Each row is day, weekday and title. If today+6 and today+7 fall in one month, the
            // expected list has 3 entries; if they straddle a month end, it has 4.
            expected.add(day(6 + i, "dd") + " " + day(6 + i, "EEE").toUpperCase() + " " + titles[i]);
        }
        // The two rows account for two entries, and the rest are month headers, one per card: 3
        // entries give 1 card and 4 give 2.
        RecyclerView rv = open(7, false, expected.size() - 2);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View c = card(rv, i);
            shown.add(text(c, R.id.txt_month));
            ViewGroup rows = (ViewGroup) c.findViewById(R.id.ll_holidays);
            for (int r = 0; r < rows.getChildCount(); r++) {
                View row = rows.getChildAt(r);
                shown.add(text(row, R.id.txt_day) + " " + text(row, R.id.txt_weekday) + " " + text(row, R.id.txt_title));
            }
        }
        assertEquals(expected, shown);
    }

    @Test
    public void syllabusDownloadRequestThenOpensTheDownloadedFile() throws Exception {
        RecyclerView rv = open(6, false, 2);
        // The order of the two syllabus cards is not fixed, so the maths card is found by its
        // title.
        View maths = text(card(rv, 0), R.id.txt_title).equals("Class 1 Maths") ? card(rv, 0) : card(rv, 1);
        assertEquals("Term 1 and 2", text(maths, R.id.txt_year));
        maths.findViewById(R.id.txt_download).performClick();
        DownloadManager dm = (DownloadManager) main.getSystemService(Activity.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(Uri.parse(server.getBaseUrl() + "pdf/class1-maths.pdf"),
                shadowOf(shadowOf(dm).getRequest(0)).getUri());
        assertEquals("Download started !!", ShadowToast.getTextOfLatestToast());
        // once the file is in Downloads, a tap opens it instead
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "class1-maths.pdf");
        file.getParentFile().mkdirs();
        file.createNewFile();
        maths.findViewById(R.id.txt_download).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file), view.getData());
        // The count is still one, so the second tap opened the existing file instead of requesting
        // another download.
        assertEquals(1, shadowOf(dm).getRequestCount());
    }
}
