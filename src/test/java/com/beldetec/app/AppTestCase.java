package com.beldetec.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.data.db.MyDataBase;
import com.app.utils.PreferenceSettings;
import com.stubs.schoolserver.SchoolServer;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one stand-in school server per Robolectric sandbox, set as the app's
 * server before NetworkConfig is loaded, and the waits that the app's background threads need.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final SchoolServer server;

    static {
        try {
            server = SchoolServer.start(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.setProperty("beldetec.server", server.getBaseUrl());
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    protected void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /**
     * Holds the screens' background loads (AsyncTask's serial queue) until the latch is counted
     * down, for at most 20 s; their onPreExecute still runs.
     */
    protected CountDownLatch holdBackgroundLoads() {
        final CountDownLatch held = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
        });
        return held;
    }

    /**
     * Waits, without running the main looper, until the background loads started so far have
     * ended; what they show is then queued on the main looper.
     */
    protected void backgroundLoadsEnded() throws InterruptedException {
        CountDownLatch ended = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(ended::countDown);
        assertTrue("background loads not ended in time", ended.await(20, TimeUnit.SECONDS));
    }

    /** The activity that the given one started next, started itself; fails when none was. */
    protected Activity next(final Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        // passed through a Parcel, as on a device, so that what the extras carry is checked too
        Parcel parcel = Parcel.obtain();
        started[0].writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent got = Intent.CREATOR.createFromParcel(parcel);
        got.setExtrasClassLoader(getClass().getClassLoader());
        return Robolectric.buildActivity(Class.forName(got.getComponent().getClassName())
                .asSubclass(Activity.class), got).setup().get();
    }

    /**
     * Signs a seeded student of school 1 in on this phone, as the sign-up screens leave it:
     * the OTP verified, the student row stored and selected, the app's statics loaded.
     */
    protected void signIn(String studentId, String name, String gradeId, String sectionId) {
        PreferenceSettings settings = PreferenceSettings.getInstance(context());
        settings.setOTPVerified(true);
        settings.setPhoneNumber("9876543210");
        settings.setMigrated(true);
        settings.setSELECTEDStudent(studentId + ":1");
        MyDataBase db = new MyDataBase(context());
        db.open();
        db.insert("student", 0, new String[]{"1", "Green Valley School", "school1.png",
                "office@greenvalley.example", "020-5550101", "12 Hill Road", "Pune", "Maharashtra",
                studentId, name, "", "9876543210", "", "2012-04-15", "M", "NA", gradeId, "1", sectionId});
        db.close();
        ((BeldetecApplication) context()).loadStudent(context());
    }

    protected void signIn() {
        signIn("101", "Aarav Shah", "11", "111");
    }

    /** The card at position i, once the list is laid out on a phone-sized screen. */
    protected static View card(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 8000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    protected static CharSequence title(Activity a) {
        return ((AppCompatActivity) a).getSupportActionBar().getTitle();
    }
}
