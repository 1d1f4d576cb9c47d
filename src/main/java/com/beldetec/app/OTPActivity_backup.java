/*
 * Verifies a phone number with a six-digit code and then registers the device with the server. On
 * the number panel it checks the SIM and the network, then an SMSVerifier task stores the
 * generated code and the number in PreferenceSettings, sends the code by SMS and polls the
 * verified flag for about a minute. On the code panel the entered code is compared with the stored
 * one. Both paths end in HTTPManager.registerUser, whose reply arrives in onSuccess or onError.
 * The progress dialog pd and the ismanual flag are shared by the click handlers, the task and
 * these callbacks, so each step dismisses pd before showing a new one or leaving.
 */
package com.beldetec.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.transition.Fade;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.app.network.base.BaseResponseListner;
import com.app.network.base.HTTPManager;
import com.app.utils.Const;
import com.app.utils.PreferenceSettings;
import com.app.utils.Utils;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPActivity_backup extends AppCompatActivity implements BaseResponseListner {
    boolean isBackPressed;
    PreferenceSettings settings;
    /**
     * True once the code was accepted on the code panel; onPostExecute then skips its own
     * registerUser call, so the task does not start a second registration.
     */
    boolean ismanual = false;
    /**
     * Number-entry and code-entry panels; every handler that touches them makes one visible and
     * hides the other.
     */
    LinearLayout verifylayout, otplayout;
    /**
     * One progress dialog reused for validation, registration and the reply callbacks; code that
     * replaces or leaves it dismisses it first.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_otp_verify);
        // Cached preferences, read and written by the click handlers, the background task and the
        // server callbacks.
        settings = PreferenceSettings.getInstance(getBaseContext());

        // An already verified device skips this screen: the target is AddStudentActivity, switched
        // to MainActivity when loadStudent leaves a selected student.
        if (PreferenceSettings.getInstance(getBaseContext()).isOTPVerified()) {
            Intent intent = new Intent(getBaseContext(), AddStudentActivity.class);
            BeldetecApplication app = (BeldetecApplication) getApplication();
            app.loadStudent(getApplicationContext());
            if (BeldetecApplication.selectedStudentDetails != null) {
                intent = new Intent(getBaseContext(), MainActivity.class);
            }

            startActivity(intent);
            // Finished so that back navigation does not return to verification.
            finish();

        } else {
            verifylayout = ((LinearLayout) findViewById(R.id.number));
            otplayout = ((LinearLayout) findViewById(R.id.otp));

            // Lets a user who already has a code go straight to entry without sending a new SMS.
            findViewById(R.id.btn_haveOTP).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    verifylayout.setVisibility(View.GONE);

                    otplayout.setVisibility(View.VISIBLE);
                }
            });
            // Returns to the number panel so a fresh code can be requested.
            findViewById(R.id.btn_resendOTP).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifylayout.setVisibility(View.VISIBLE);
                    otplayout.setVisibility(View.GONE);
                }
            });
            findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((EditText) findViewById(R.id.edt_otp)).setError(null);
                    String otp = ((EditText) findViewById(R.id.edt_otp)).getText().toString();
                    // Input shorter than six characters or containing non-digits is rejected
                    // before any comparison; longer all-digit input still reaches the equality
                    // check.
                    if (otp.length() < 6 || !TextUtils.isDigitsOnly(otp)) {
                        ((EditText) findViewById(R.id.edt_otp)).setError("Please enter OTP received through SMS");
                    } else {
                        // Compares with the code saved by SMSVerifier or SMSReceiver, trimmed of
                        // surrounding whitespace.
                        if (otp.equals(settings.getOTP("").trim())) {

                            if (pd != null && pd.isShowing())
                                pd.dismiss();

                            pd = ProgressDialog.show(OTPActivity_backup.this, "Registering device!", "Please Wait....");

                            // The flag is set before the server replies; onError and a failure
                            // status from the server clear it again.
                            settings.setOTPVerified(true);

                            // Marks this path as manual so a still-running SMSVerifier does not
                            // register again when it finishes.
                            ismanual = true;

                            HTTPManager manager = new HTTPManager(OTPActivity_backup.this);
                            // The reply arrives in onSuccess or onError of this activity, and both
                            // dismiss pd.
                            manager.registerUser(Utils.getIMEI(getBaseContext()), PreferenceSettings.getInstance(getBaseContext()).getPhoneNumber(""), OTPActivity_backup.this);

                        } else {
                            ((EditText) findViewById(R.id.edt_otp)).setError("OTP does not match!");
                        }
                    }

                }
            });

            findViewById(R.id.btn_verify).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reset so that the result of the new task decides whether to register.
                    ismanual = false;
                    ((EditText) findViewById(R.id.edt_phonenumber)).setError(null);
                    String phonestr = ((EditText) findViewById(R.id.edt_phonenumber)).getText().toString();
                    // Input under ten characters or with non-digits is rejected; longer all-digit
                    // strings pass and are cut below.
                    if (phonestr.length() < 10 || !TextUtils.isDigitsOnly(phonestr)) {
                        ((EditText) findViewById(R.id.edt_phonenumber)).setError("Please enter valid 10 digit phone number");

                    } else {

                        // Sending needs a ready SIM and registration needs a connected network;
                        // each failure shows a dialog where OK only dismisses it and cancelling
                        // closes the activity.
                        if (checkSimState()) {
                            if (isConnectingToInternet()) {

                                if (phonestr.length() > 10) {
                                    // Keeps the last ten digits, e.g. the 12-digit input
                                    // 001234567890 becomes 1234567890.
                                    phonestr = phonestr.substring(phonestr.length() - 10);
                                }

                                // The code is 100000 plus a value from 0 to 899999, so it is six
                                // digits from 100000 to 999999, matching the six-character check
                                // on the code panel.
                                new SMSVerifier().execute(phonestr, "Beldetec OTP:" + String.valueOf(100000 + new SecureRandom().nextInt(900000)));

                            } else {
                                new AlertDialog.Builder(OTPActivity_backup.this)
                                        .setTitle("No Internet Connection")
                                        .setMessage("Unable to connect.Please Check that you are connected to the internet & try again")
                                        .setPositiveButton("OK", null)
                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialogInterface) {

                                                finish();
                                            }
                                        })
                                        .show();
                            }
                        } else {
                            new AlertDialog.Builder(OTPActivity_backup.this)
                                    .setTitle("No SIM CARD")
                                    .setMessage("Please ensure valid SIM card is available in device!")
                                    .setPositiveButton("OK", null)
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialogInterface) {

                                            finish();
                                        }
                                    })
                                    .show();
                        }

                    }

                }
            });


        }
    }

    /**
     * Returns true as soon as any reported network is in the CONNECTED state; with no connectivity
     * service or no networks it returns false.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Background task that takes the phone number and the message text; the wait loop runs here
     * while pd and the settings belong to the activity.
     */
    class SMSVerifier extends AsyncTask<String, Void, Void> {
        /**
         * Counter of one-second passes, read by a runnable on the UI thread to show progress.
         */
        int timer = 0;
        String msg = "Please Wait";

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user cannot dismiss it while the task waits.
            pd = ProgressDialog.show(OTPActivity_backup.this, "Validating...", "Please Wait");
            pd.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {

            // params[1] is "Beldetec OTP:" followed by the code; the prefix is 13 characters long
            settings.setOTP(params[1].substring(13));
            // The code and the number are stored before sending, so the code panel and
            // registerUser can read them even if the wait ends without verification.
            settings.setPhoneNumber(params[0]);
            // In test mode no SMS is sent and the flag is set at once, so onPostExecute registers
            // directly.
            if (!Const.EnableTEST) {

                SmsManager smsManager = SmsManager.getDefault();
                smsManager.sendTextMessage(params[0], null, params[1], null, null);

                timer = 0;
                // Runs while the counter before incrementing is at most 60, which gives up to 61
                // passes of about one second, and stops early once the preference flag reads
                // verified.
                while (timer++ <= 60 && !settings.isOTPVerified()) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the counter after it was incremented, so the shown count
                            // starts at 1.
                            pd.setMessage(msg + " " + timer + "/60 Sec");

                        }
                    });


                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                settings.setOTPVerified(true);
            }
            return null;
        }

        /**
         * Empty; because of this, pd stays on screen through the automatic registration until a
         * server callback dismisses it.
         */
        void showdialog() {

        }

        void hideDialog() {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The automatic path registers only when the flag is set and the code panel has not
            // already started a registration; otherwise pd is closed and the code panel is shown
            // for manual entry.
            if (settings.isOTPVerified() && !ismanual) {
                showdialog();
                HTTPManager manager = new HTTPManager(OTPActivity_backup.this);
                manager.registerUser(Utils.getIMEI(getBaseContext()), PreferenceSettings.getInstance(getBaseContext()).getPhoneNumber(""), OTPActivity_backup.this);
            } else {
                if (pd.isShowing())
                    pd.dismiss();

                Toast.makeText(OTPActivity_backup.this, "Auto verifcation Failed. Please enter OTP manually.", Toast.LENGTH_LONG).show();
                verifylayout.setVisibility(View.GONE);
                otplayout.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(aVoid);
        }
    }


    /**
     * Only SIM_STATE_READY yields true; every listed state and any unlisted value fall through
     * with false.
     */
    private boolean checkSimState() {

        boolean isSIMCardReady = false;

        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        int simState = telMgr.getSimState();

        switch (simState) {
            case TelephonyManager.SIM_STATE_READY:
                isSIMCardReady = true;
                break;
            case TelephonyManager.SIM_STATE_ABSENT:
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                break;

        }

        return isSIMCardReady;
    }

    @Override
    public void onSuccess(int reqCode, String response) {
        // Only request code 1 is handled. A status of 1 stores the returned device id and opens
        // AddStudentActivity; any other status clears the verified flag and shows the server
        // message.
        switch (reqCode) {
            case 1:
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == 1) {
                        // getString throws when the key is absent, and the catch below routes that
                        // to onError.
                        if (object.getString("response") != null) {
                            PreferenceSettings.getInstance(getBaseContext()).setDeviceID(object.getString("response"));
                        }
                        // runOnUiThread runs the block at once on the main thread or posts it
                        // there, so this works whichever thread delivers the reply.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (pd != null && pd.isShowing())
                                    pd.dismiss();
                                Toast.makeText(OTPActivity_backup.this, "OTP Verification Successful!", Toast.LENGTH_LONG).show();
                                startActivity(new Intent(getBaseContext(), AddStudentActivity
                                        .class));
                                finish();
                            }
                        });

                    } else {
                        // Read before posting so the runnable captures a final value.
                        final String message = object.getString("message");
                        settings.setOTPVerified(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                if (pd != null && pd.isShowing())
                                    pd.dismiss();

                                new AlertDialog.Builder(OTPActivity_backup.this)
                                        .setTitle("Failed")
                                        .setMessage(message)
                                        .setPositiveButton("OK", null)
                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialogInterface) {

                                                finish();
                                            }
                                        })
                                        .show();
                            }
                        });


                    }


                } catch (JSONException e) {
                    // Parse and other failures are reported with error code 0, which also clears
                    // the verified flag.
                    e.printStackTrace();
                    onError(e.toString(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(e.toString(), 0);
                }

                break;
        }
    }

    @Override
    public void onError(final String errorStr, int errorCode) {
        // Clearing the flag makes the next launch show verification again; the error then appears
        // in a dialog whose cancel closes the activity.
        settings.setOTPVerified(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String error = errorStr;
            // Host lookup and socket timeout texts are replaced with a plain message; any other
            // text is shown as it arrives.
            if(error.contains("UnknownHost")||error.toLowerCase().contains("sockettimeout"))
            {
                error="No Internet connection";
            }

                if (pd != null && pd.isShowing())
                    pd.dismiss();

                new AlertDialog.Builder(OTPActivity_backup.this)
                        .setTitle("Failed")
                        .setMessage(error)
                        .setPositiveButton("OK", null)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {

                                finish();
                            }
                        })
                        .show();

            }
        });
    }

    /**
     * Finishes, then on Lollipop and later sets a 500 ms fade-out as the window exit transition.
     */
    void close() {
        finish();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Fade fade = new Fade();
            fade.setMode(Fade.MODE_OUT);
            fade.setDuration(500);
            getWindow().setExitTransition(fade);
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        isBackPressed = true;
    }
}
