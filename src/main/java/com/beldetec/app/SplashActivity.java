/*
 * Startup screen that migrates locally stored student profiles once, refreshes data for the
 * selected student and opens the next screen. On first run it reads the local student table; if
 * there are rows, it clears the push token state and passes up to three profiles to
 * UpdateStudentData.startMigration on a worker thread, and the result returns through
 * onMigrationCompleted on the main thread. doPostMigration then runs startUpdating for a selected
 * student, whose completion calls onUpdateCompleted, or opens OTPActivity after two seconds when
 * there is no student. The migrated flag in PreferenceSettings makes later launches go straight to
 * doPostMigration.
 */
package com.beldetec.app;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.transition.Fade;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.data.db.MyDataBase;
import com.app.gcm.RegistrationIntentService;
import com.app.network.UpdateStudentData;
import com.app.utils.PreferenceSettings;

public class SplashActivity extends AppCompatActivity implements UpdateStudentData.UpdatecompleteListner, UpdateStudentData.MigrationcompleteListner {
    /**
     * Set on back press; the delayed OTP navigation checks it so that no screen opens after the
     * user has left.
     */
    boolean isBackPressed;

    /**
     * The first three student rows in cursor order, passed to startMigration; they stay null when
     * there are fewer rows.
     */
    BeldetecApplication.Studentdetails profile1, profile2, profile3;

    /**
     * Static, so the values belong to the process and not to one activity instance.
     */
    static int totalNumberofProfilesToBeMigrated=0;
    static int MigratedProfileCount=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        BeldetecApplication app = ((BeldetecApplication) getApplication());
        app.loadStudent(getBaseContext());
        Log.e("Build", "17");

        TextView warning = (TextView) findViewById(R.id.slowinternetTV);
        // Checked once at startup; this code only shows the warning and never hides it.
        checkToShowWarning(warning);


        if (!PreferenceSettings.getInstance(SplashActivity.this).isMigrated()) {
//         Fetches current student list from local student db

            MyDataBase db = new MyDataBase(getBaseContext());
            db.open();
            Cursor c = db.fetchAll("student", 0);
            // Counts every row, but only the first three are kept below; with four rows the count
            // is 4 and the fourth profile is not passed on.
            totalNumberofProfilesToBeMigrated=c.getCount();

            profile3 = null;
            profile2 = null;
            profile1=null;
            int counter = 0;
            while (c.moveToNext()) {
                BeldetecApplication.Studentdetails student = new BeldetecApplication.Studentdetails(c);
                if (counter == 0) {
                    profile1 = student;
                } else if (counter == 1) {
                    profile2 = student;
                } else if (counter == 2) {
                    profile3 = student;
                }
                counter++;
            }
            c.close();
            db.close();




            if (totalNumberofProfilesToBeMigrated>0) {
                if (!PreferenceSettings.getInstance(SplashActivity.this).isMigrated()) {

                    // Clears the stored push token and the GCM registered flag before the profiles
                    // are migrated.
                    PreferenceSettings.getInstance(SplashActivity.this).setToken("");
                    PreferenceSettings.getInstance(SplashActivity.this).setGCMRegistered(false);
                    MigratedProfileCount=0;
                    // Fetches each profile for migrating
                    doStudentMapping(totalNumberofProfilesToBeMigrated);
                } else {
                    doPostMigration();
                }

            } else {
                // With no rows there is nothing to migrate, so the flag is set at once and startup
                // continues.
                PreferenceSettings.getInstance(SplashActivity.this).setMigrated(true);
                doPostMigration();
            }

        } else {
            doPostMigration();
        }

    }

    private void doPostMigration() {




        BeldetecApplication app = ((BeldetecApplication) getApplication());
        // Reloads the students so the choice below uses the current selection.
        app.loadStudent(getBaseContext());
        if (BeldetecApplication.selectedStudentDetails != null) {

            findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    // The update runs unless a school_name extra names a school other than the
                    // selected student's; in that case onUpdateCompleted runs at once on this
                    // worker thread without updating.
                    if (!getIntent().hasExtra("school_name")||getIntent().getStringExtra("school_name").equals(BeldetecApplication.selectedStudentDetails.school_name)) {
                        UpdateStudentData data = new UpdateStudentData(getBaseContext());
                        data.startUpdating(SplashActivity.this, true);
                    } else {
                        onUpdateCompleted();
                    }
                }
            }.start();

        } else {
            // With no selected student, the verification screen opens after 2000 ms, with a 500 ms
            // fade on Lollipop and later, unless back was pressed in the meantime.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {


                    if (!isBackPressed) {

                        startActivity(new Intent(SplashActivity.this, OTPActivity.class));


                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Fade fade = new Fade();
                            fade.setMode(Fade.MODE_OUT);
                            fade.setDuration(500);
                            getWindow().setExitTransition(fade);

                        }

                        finish();
                    }
                }
            }, 2000);
        }

        // Runs whichever branch was taken above: push registration starts whenever the token is
        // not marked registered.
        if (!PreferenceSettings.getInstance(getBaseContext()).isTokenRegisterad()) {
            startService(new Intent(SplashActivity.this, RegistrationIntentService.class));
        }


    }

    private void checkToShowWarning(TextView warning) {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A Wi-Fi connection counts as fast, so no warning is shown.
        if (mWifi != null && mWifi.isConnected()) {
        } else if (mMobile != null && mMobile.isConnected()) {
            TelephonyManager mTelephonyManager = (TelephonyManager)
                    getSystemService(TELEPHONY_SERVICE);
            // Slow (2G) mobile networks show the warning
            switch (mTelephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN: {
                    warning.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        isBackPressed = true;
    }

    @Override
    public void onUpdateCompleted() {
        // An inactive student goes to BlockUserActivity. Otherwise MainActivity opens and receives
        // message, school_name and type from the launching intent when both message and type are
        // present, with type defaulting to 3, or a from=splashscreen marker when they are not. The
        // splash finishes in both cases.
        PreferenceSettings settings = PreferenceSettings.getInstance(SplashActivity.this);
        boolean isMemberActive = settings.isStudentActive();

        if (!isMemberActive) {

            Intent intent = new Intent(SplashActivity.this, BlockUserActivity.class);
            startActivity(intent);

        } else {


            Intent intent = new Intent(SplashActivity.this, MainActivity.class);

            if (getIntent().hasExtra("message") && getIntent().hasExtra("type")) {
                intent.putExtra("message", getIntent().getStringExtra("message"));
                intent.putExtra("school_name", getIntent().getStringExtra("school_name"));
                intent.putExtra("type", getIntent().getIntExtra("type", 3));
            } else {
                intent.putExtra("from", "splashscreen");
            }

            startActivity(intent);
        }
        finish();


    }

    private void doStudentMapping(final int count) {
        // Shows progress, then runs the migration off the main thread with the three profile
        // fields.
        findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                super.run();

                UpdateStudentData data = new UpdateStudentData(getBaseContext());
                data.startMigration(SplashActivity.this, profile1, profile2, profile3);
            }
        }.start();
    }

    @Override
    public void onMigrationCompleted(final boolean isSuccessfull) {
        // Reported on the migration thread: the views, toast and handler need the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                migrationCompleted(isSuccessfull);
            }
        });
    }

    void migrationCompleted(boolean isSuccessfull) {
        MigratedProfileCount = totalNumberofProfilesToBeMigrated; // startMigration reports once for all profiles
        // After the assignment above this comparison always holds, so a single report decides the
        // outcome: success marks the data migrated and continues startup, and failure shows a
        // toast and closes the screen.
        if (totalNumberofProfilesToBeMigrated<=MigratedProfileCount) {
            if (isSuccessfull) {
                PreferenceSettings.getInstance(SplashActivity.this).setMigrated(true);
                doPostMigration();
            } else {
                Toast.makeText(SplashActivity.this, "We are unable to update the app.Please check network connectivity else please kindly reinstall the app", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
