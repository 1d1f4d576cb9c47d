/*
 * Launches SplashActivity from several starting states and checks where it leads, what happens to
 * the push token, and how student rows in the older layout are mapped to server ids. Each test
 * first sets up its state, by signing in, inserting rows straight into the student table, or
 * turning the database file back into the older layout. Only then does it build the splash,
 * because the outcome depends on that state. The token path is run by hand: the service intent the
 * splash started is taken from its shadow and handled with Robolectric's intent-service
 * controller.
 */
package com.beldetec.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.app.data.db.MyDataBase;
import com.app.gcm.RegistrationIntentService;
import com.app.network.base.NetworkConfig;
import com.app.utils.PreferenceSettings;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The splash: where it leads, the push token, the migration of stored old students. */
public class StartTest extends AppTestCase {

    private String started(final Activity from) throws Exception {
        final Intent[] i = new Intent[1];
        await(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Loops until the splash starts an activity. The intent is consumed, so the next call
        // waits for a different one.
        return i[0].getComponent().getClassName();
    }

    private SplashActivity splash() {
        // setup() takes the activity through create, start and resume, so the splash begins its
        // work at once.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Writes a row in the older layout. The first column gets the id with a 9 in front, so "7"
     * becomes "97", and the ninth column holds the plain id, with name and phone in the tenth and
     * twelfth. Migration has to replace these with the server's ids, 101 and 201 in the test
     * below.
     */
    private void storeOld(String id, String school, String name, String phone) {
        MyDataBase db = new MyDataBase(context());
        db.open();
        db.insert("student", 0, new String[]{"9" + id, school, "", "", "", "", "", "", id, name, "", phone,
                "", "", "", "NA", "", "", ""});
        db.close();
    }

    @Test
    public void freshInstallReachesSignInAndStoresPushToken() throws Exception {
        SplashActivity s = splash();
        // Moves the looper clock two seconds ahead so that a delayed launch posted by the splash
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(OTPActivity.class.getName(), started(s));

        // The splash must have queued the registration service by now. It does not run by itself
        // here, so the next line handles the intent on the test thread.
        Intent service = shadowOf(s).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
        PreferenceSettings settings = PreferenceSettings.getInstance(context());
        assertFalse(settings.getToken("").isEmpty());
        assertFalse(settings.isTokenRegisterad()); // no phone yet: sign-in sends it
    }

    @Test
    public void signedInStudentGoesHomeAndInactiveOneIsBlocked() throws Exception {
        // A signed-in active student leads to the home screen. After signing in again as student
        // 103, a new splash leads to the block screen instead.
        signIn();
        assertEquals(MainActivity.class.getName(), started(splash()));
        signIn("103", "Kabir Mehta", "11", "112");
        assertEquals(BlockUserActivity.class.getName(), started(splash()));
    }

    @Test
    public void migrationMapsBothStoredStudentsThenGoesHome() throws Exception {
        storeOld("7", "Green Valley School", "Aarav Shah", "9876543210");
        storeOld("9", "Lakeside Academy (SSC/HSC)", "Isha K Rao", "9988776655");
        // the older version's database: version 3, with only the student and notification tables
        SQLiteDatabase old = context().openOrCreateDatabase("db_school", 0, null);
        Cursor t = old.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT IN ('student', 'notifications', 'android_metadata', 'sqlite_sequence')", null);
        while (t.moveToNext()) old.execSQL("DROP TABLE " + t.getString(0));
        t.close();
        // Version 3 marks the file as the older layout that the migration starts from.
        old.setVersion(3);
        old.close();
        final PreferenceSettings settings = PreferenceSettings.getInstance(context());
        settings.setPhoneNumber("9876543210");
        SplashActivity splash = splash();
        assertEquals(MainActivity.class.getName(), started(splash));
        assertTrue(settings.isMigrated());

        MyDataBase db = new MyDataBase(context());
        db.open();
        Cursor c = db.fetchAll("student", 0);
        List<String> rows = new ArrayList<String>();
        while (c.moveToNext()) {
            BeldetecApplication.Studentdetails s = new BeldetecApplication.Studentdetails(c);
            rows.add(s.student_id + ":" + s.school_id + ":" + s.grade_id + ":" + s.course_id + ":" + s.section_id);
        }
        c.close();
        db.close();
        // Both old rows now carry server ids for student, school, grade, course and section, in
        // this order, and the first one becomes the selected student.
        assertEquals(Arrays.asList("101:1:11:1:111", "201:2:21:2:211"), rows);
        assertEquals("101", BeldetecApplication.selectedStudentDetails.student_id);

        // the new token goes to the server: the device with this phone, then each mapped student
        Robolectric.buildIntentService(RegistrationIntentService.class, shadowOf(splash).getNextStartedService()).create().handleIntent();
        final List<String> sent = new ArrayList<String>();
        // The token is sent in the background, so each poll rebuilds the list, clearing it first
        // so entries from earlier polls do not pile up. Device rows become "phone/device" and
        // token rows "school:student/device". Sorting puts "1:101/…" before "2:201/…" before
        // "9876543210/…", whatever order they were sent in.
        await(() -> {
            sent.clear();
            for (String table : new String[]{"devices", "tokens"})
                for (JsonElement e : server.table(table)) {
                    JsonObject o = e.getAsJsonObject();
                    if (o.get("token").getAsString().equals(settings.getToken("")))
                        sent.add(table.equals("devices") ? o.get("phone").getAsString() + "/" + o.get("device_id").getAsString()
                                : o.get("school_id").getAsString() + ":" + o.get("student_id").getAsString() + "/" + o.get("device_id").getAsString());
                }
            Collections.sort(sent);
            return settings.isTokenRegisterad() && sent.size() == 3;
        });
        // The device ID is read only here, after registration has run.
        String device = settings.getDeviceID();
        assertEquals(Arrays.asList("1:101/" + device, "2:201/" + device, "9876543210/" + device), sent);
    }

    @Test
    public void failedMappingShowsToastAndFinishes() throws Exception {
        storeOld("7", "Green Valley School", "Aarav Shah", "9876543210");
        // The static URL is saved and restored in finally, so the unreachable address does not
        // carry into later tests.
        String url = NetworkConfig.URL;
        NetworkConfig.URL = "http://127.0.0.1:1/api/"; // nothing listens there
        try {
            final SplashActivity s = splash();
            // When the mapping request fails, the splash closes itself instead of moving on.
            await(() -> s.isFinishing());
            assertTrue(ShadowToast.getTextOfLatestToast().contains("unable to update the app"));
            // The migration flag stays unset and no further activity is started.
            assertFalse(PreferenceSettings.getInstance(context()).isMigrated());
            assertNull(shadowOf(s).getNextStartedActivity());
        } finally {
            NetworkConfig.URL = url;
        }
    }
}
