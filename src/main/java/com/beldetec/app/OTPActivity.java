/*
 * Verifies the user's phone number with a one-time code sent by SMS, then registers the device and
 * moves to the next screen. On start, a verification already stored in preferences sends the user
 * straight on; otherwise the number entry layout is shown. Getting a code stores the number,
 * starts an SMS verification and shows a 60-second blocking progress dialog. Entering the code
 * calls verify on the same Verification object. The verification library answers through
 * onVerified or onVerificationFailed, and the HTTP requests started from here answer through
 * onSuccess or onError, with the single ProgressDialog pd replaced and dismissed along the way.
 */
package com.beldetec.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.Visibility;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.app.network.base.BaseResponseListner;
import com.app.network.base.HTTPManager;
import com.app.utils.Const;
import com.app.utils.PreferenceSettings;
import com.app.utils.Utils;
import com.lanvemex.sendotp.library.Config;
import com.lanvemex.sendotp.library.SendOtpVerification;
import com.lanvemex.sendotp.library.Verification;
import com.lanvemex.sendotp.library.VerificationListener;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPActivity extends AppCompatActivity  implements BaseResponseListner, View.OnClickListener,VerificationListener {

    Button btnGetOtp, btnHaveOtp, btnVerify, btnResend;
    LinearLayout verifylayout, otplayout;
    PreferenceSettings settings;
    ProgressDialog pd;
    /**
     * TAG comes from the runtime class name; phoneNumber and isdCode hold the last values read
     * from the entry fields by getOTP or haveOTP.
     */
    String TAG = this.getClass().getName(),phoneNumber,isdCode;
    /**
     * verifying becomes true once onVerified runs, so the countdown's onFinish leaves the progress
     * dialog up while registration is still in progress.
     */
    boolean isBackPressed,verifying=false;
    EditText etIsdcode;
    @Override
    public void onInitiated(String response) {
        Log.d(TAG, "Initialized!");
    }

    /**
     * Initiation failures are only logged; the progress dialog from startTimer stays until its
     * 60-second countdown ends.
     */
    @Override
    public void onInitiationFailed(Exception exception) {
        Log.e(TAG, "Verification initialization failed: " + exception.getMessage());
    }

    @Override
    public void onVerified(String response) {
        // Reached from the library after a code matches, or called directly by getOTP with the
        // phone number as the response. It marks the number verified in preferences, then sends
        // the device IMEI and stored number for registration, whose reply arrives in onSuccess.
        Log.d(TAG, "Verified!\n" + response);
        verifying=true;
        settings.setOTPVerified(true);
        if(pd!=null&pd.isShowing()){
            pd.setMessage("Please wait regestering your phone number!");
        }
        if(settings.isOTPVerified()){
            HTTPManager manager = new HTTPManager(OTPActivity.this);
            manager.registerUser(Utils.getIMEI(getBaseContext()), PreferenceSettings.getInstance(getBaseContext()).getPhoneNumber(""), this);
        }
    }

    @Override
    public void onVerificationFailed(Exception exception) {
        // Dismisses the progress dialog and shows a notice; OK only closes the notice, while
        // cancelling it with back or an outside tap finishes the activity.
        Log.e(TAG, "Verification failed: " + exception.getMessage());
        if(pd!=null&&pd.isShowing())
            pd.dismiss();
        new android.app.AlertDialog.Builder(OTPActivity.this)
                .setTitle("Failed")
                .setMessage("Unable to connect.Please Check that you are connected to the internet & try again")
                .setPositiveButton("OK", null)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();

    }


    /**
     * Shows a non-cancelable progress dialog and greys out and disables Resend and Verify for 60
     * seconds, ticking each second. The new dialog overwrites pd, so an earlier one has to be
     * dismissed first, as verifyOTP does.
     */
    private void startTimer(){
        pd = ProgressDialog.show(this, "Validating...", "Please Wait");
        pd.setCancelable(false);
        btnResend.setClickable(false);
        btnResend.setTextColor( ContextCompat.getColor(this, R.color.app_bg_gray));
        btnVerify.setClickable(false);
        btnVerify.setTextColor( ContextCompat.getColor(this, R.color.app_bg_gray));
        CountDownTimer counter = new CountDownTimer(60000, 1000) {
            int secondsLeft = 0;
            public void onTick(long ms) {
                // The remaining milliseconds are rounded to whole seconds, and the message is
                // rewritten only when that number changes. For example, a first tick at 59987 ms
                // rounds to 60, which differs from the initial 0, so the message shows 60.
                if (Math.round((float)ms / 1000.0f) != secondsLeft) {
                    secondsLeft = Math.round((float)ms / 1000.0f);
                    pd.setMessage("Please wait for "+secondsLeft+ " seconds,while we verify your phone number!");
                }
            }
            // After 60 seconds both buttons are re-enabled in white and Resend is relabeled. The
            // dialog is dismissed only if verification has not succeeded; otherwise the
            // registration step still uses it.
            public void onFinish() {
                btnResend.setClickable(true);
                btnResend.setText("Resend via call");
                btnResend.setTextColor( ContextCompat.getColor(OTPActivity.this, R.color.white));
                btnVerify.setClickable(true);
                btnVerify.setTextColor( ContextCompat.getColor(OTPActivity.this, R.color.white));
                if(!verifying)
                    hideDialog();
            }
        }.start();
    }

    void hideDialog()
    {
        if(pd!=null&&pd.isShowing())
            pd.dismiss();
    }
    /**
     * Built when a code is requested. verifycode reuses it and builds a new, un-initiated one only
     * if none exists, for example after haveOTP in a fresh activity.
     */
    private Verification mVerification;
    /**
     * Builds a library config from the application context and starts an SMS verification for the
     * number saved in settings, with '+' removed from the ISD code ('+44' becomes '44').
     * Exceptions are only logged, so the caller still switches to code entry and starts the timer.
     */
    public void requestOTPfromServer(){
        try{
            Config config = SendOtpVerification.config()
                    .context(getApplicationContext()) // Application Context
                    .build();
            Log.e(""+isdCode,""+phoneNumber);
            mVerification = SendOtpVerification.createSmsVerification(
                    config, settings.getPhoneNumber("0"), this,isdCode.replace("+",""),"");
            mVerification.initiate();
        }catch (Exception ex){
            Log.e("Exeception ",""+ex.getMessage());
        }
    }

    /**
     * Checks the code saved by verifyOTP against the verification. When no Verification exists
     * yet, it builds one with the same arguments as requestOTPfromServer but does not call
     * initiate.
     */
    public void verifycode(){
        try{
            if(mVerification==null){
                Config config = SendOtpVerification.config()
                        .context(getApplicationContext()) // Application Context
                        .build();
                mVerification = SendOtpVerification.createSmsVerification(
                        config, settings.getPhoneNumber("0"), this,isdCode.replace("+",""),"");
            }
            mVerification.verify(settings.getOTP("0"));
        }catch (Exception ex){
            Log.e("Exeception2 ",""+ex.getMessage());
        }
    }

    public void GetCountryZipCode(){
        String CountryID="";
        String CountryZipCode="";

        TelephonyManager manager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        // Each CountryCodes entry is split at commas. Field 1 is compared with the SIM's
        // upper-cased country ISO, and field 0 of the first match becomes the dialing code. With
        // no match the field shows just "+".
        CountryID= manager.getSimCountryIso().toUpperCase();
        String[] rl=this.getResources().getStringArray(R.array.CountryCodes);
        for(int i=0;i<rl.length;i++){
            String[] g=rl[i].split(",");
            if(g[1].trim().equals(CountryID.trim())){
                CountryZipCode=g[0];
                break;
            }
        }
        etIsdcode.setText("+"+CountryZipCode);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verify);
        settings = PreferenceSettings.getInstance(getBaseContext());
        etIsdcode=(EditText) findViewById(R.id.isd);
        GetCountryZipCode();
        // A stored verification skips the form. The application object loads the student, and a
        // selected student leads to the main screen.
        if(PreferenceSettings.getInstance(getBaseContext()).isOTPVerified()){
            if(Const.EnableProspectModule) {
                BeldetecApplication app = ((BeldetecApplication) getApplication());
                app.loadStudent(getApplicationContext());
                if (BeldetecApplication.selectedStudentDetails != null) {
                    Intent intent = new Intent(getBaseContext(), MainActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }else{
                    // With the prospect module on and no student loaded, the user stays here
                    // behind a progress dialog while the stored number is looked up in the fixed
                    // school. There is no return in this branch, so the layout setup below still
                    // runs.
                    pd = ProgressDialog.show(this, "Validating...", "Please Wait");
                    pd.setCancelable(false);
                    HTTPManager manager = new HTTPManager(OTPActivity.this);
                    manager.searchPhoneInSchool(Const.FIXSCHOOLNO, PreferenceSettings.getInstance(getBaseContext()).getPhoneNumber(""), this);
                }
            }else{
                // Without the prospect module, the user goes to adding a student, or to the main
                // screen if a selected student was loaded.
                Intent intent = new Intent(getBaseContext(), AddStudentActivity.class);
                BeldetecApplication app = ((BeldetecApplication) getApplication());
                app.loadStudent(getApplicationContext());
                if (BeldetecApplication.selectedStudentDetails != null) {
                    intent = new Intent(getBaseContext(), MainActivity.class);
                }
                startActivity(intent);
                finish();
                return;
            }
        }

        verifylayout = (LinearLayout) findViewById(R.id.number);
        otplayout = (LinearLayout) findViewById(R.id.otp);

        btnGetOtp = (Button) findViewById(R.id.btn_getOTP);
        btnHaveOtp = (Button) findViewById(R.id.btn_haveOTP);
        btnVerify = (Button) findViewById(R.id.btn_verify);
        btnResend = (Button) findViewById(R.id.btn_resendOTP);

        btnGetOtp.setOnClickListener(this);
        btnHaveOtp.setOnClickListener(this);
        btnVerify.setOnClickListener(this);
        btnResend.setOnClickListener(this);



    }

    @Override
    public void onClick(View v) {
        // Dispatches by button id; ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.btn_getOTP:
                getOTP();
                break;

            case R.id.btn_haveOTP:
                haveOTP();
                break;

            case R.id.btn_verify:
                verifyOTP();
                break;

            case R.id.btn_resendOTP:
                resendOTP();
                break;
        }
    }

    private void getOTP() {
        ((EditText) findViewById(R.id.edt_phonenumber)).setError(null);
        // Clears earlier errors, then validates the ISD code, the number, SIM state and
        // connectivity in that order before asking for confirmation.
        etIsdcode.setError(null);
        phoneNumber = ((EditText) findViewById(R.id.edt_phonenumber)).getText().toString();
        isdCode=etIsdcode.getText().toString();
        // The '+' is removed before the digit test, so '+44' passes while an empty field or one
        // with letters is rejected.
        if(isdCode.isEmpty()||!TextUtils.isDigitsOnly(isdCode.replace("+",""))) {
            ((EditText) findViewById(R.id.isd)).setError("Please enter valid ISD code");
        }else{
            // Requires all digits and at least six characters; longer numbers are trimmed to ten
            // digits only after confirmation.
            if(phoneNumber.length()<6||!TextUtils.isDigitsOnly(phoneNumber)) {
                ((EditText) findViewById(R.id.edt_phonenumber)).setError("Please enter valid 10 digit phone number");
            }else{
                // The SIM is checked before the network, so a device without a ready SIM sees the
                // SIM notice even when online.
                if (checkSimState()) {
                    if (isConnectingToInternet()) {

                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Keeps the last ten digits, so '123456789012' becomes
                                        // '3456789012' before it is stored.
                                        if(phoneNumber.length()>10)
                                            phoneNumber=phoneNumber.substring(phoneNumber.length()-10);
                                        settings.setPhoneNumber(phoneNumber);
                                        // only a review number set in beldetec.review_phone signs in without a code
                                        if(phoneNumber.equals(System.getProperty("beldetec.review_phone"))) {
                                            // This path skips startTimer, so it shows its own
                                            // dialog, which onVerified relabels and the
                                            // registration reply later dismisses.
                                            pd = ProgressDialog.show(OTPActivity.this, "Validating...", "Please Wait");
                                            pd.setCancelable(false);
                                            onVerified(phoneNumber);
                                        }
                                        else {
                                            // requestOTPfromServer reads the number back from
                                            // settings, so it has to come after setPhoneNumber
                                            // above.
                                            requestOTPfromServer();
                                            verifylayout.setVisibility(View.GONE);
                                            otplayout.setVisibility(View.VISIBLE);
                                            startTimer();
                                        }
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        };
                        // The message shows the raw ISD code and the untrimmed number; the
                        // trimming happens only when Ok is pressed.
                        new android.app.AlertDialog.Builder(OTPActivity.this)
                                .setTitle("Confirmation")
                                .setMessage("App will send the OTP to " + isdCode + phoneNumber + ".")
                                .setPositiveButton("Ok", dialogClickListener)
                                .setNegativeButton("Cancel", dialogClickListener)
                                .show();


                    } else {
                        new android.app.AlertDialog.Builder(OTPActivity.this)
                                .setTitle("No Internet Connection")
                                .setMessage("Unable to connect.Please Check that you are connected to the internet & try again")
                                .setPositiveButton("OK", null)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        finish();
                                    }
                                })
                                .show();

                    }
                } else {
                    new android.app.AlertDialog.Builder(OTPActivity.this)
                            .setTitle("No SIM CARD")
                            .setMessage("Please ensure valid SIM card is available in device!")
                            .setPositiveButton("OK", null)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    finish();
                                }
                            })
                            .show();
                }
            }
        }
    }

    private void haveOTP() {
        isdCode=etIsdcode.getText().toString();
        // Lets a user who already has a code go to code entry without a new request, provided a
        // number was saved earlier and an ISD code is entered.
        if(settings.getPhoneNumber("0")!="0"&&!isdCode.isEmpty()) {
            verifylayout.setVisibility(View.GONE);
            otplayout.setVisibility(View.VISIBLE);
        }
    }

    private void verifyOTP() {
        ((EditText) findViewById(R.id.edt_otp)).setError(null);
        // Requires at least six characters, all digits. The code is saved to settings, and
        // verifycode reads it back from there.
        String OTP=((EditText) findViewById(R.id.edt_otp)).getText().toString();
        if(OTP.length()<6||!TextUtils.isDigitsOnly(OTP)){
            ((EditText) findViewById(R.id.edt_otp)).setError("Please enter 6 digit OTP received through SMS");
        }else{
            // The earlier dialog is hidden first because startTimer overwrites pd, which would
            // otherwise leave the old dialog on screen.
            hideDialog();
            settings.setOTP(OTP);
            startTimer();
            verifycode();
        }
    }

    /**
     * Requests a new SMS verification for the stored number. Unlike getOTP, it does not restart
     * the countdown or show a dialog.
     */
    private void resendOTP() {
        requestOTPfromServer();
    }

    public boolean isConnectingToInternet() {
        // Returns true as soon as any network reported by the system is in the CONNECTED state;
        // with no service or no networks it returns false.
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++) {

                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
        }
        return false;
    }

    private boolean checkSimState() {
        // Only SIM_STATE_READY counts; absent, locked or unknown states all give false.
        boolean isSIMCardReady = false;
        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        switch (simState) {
            case TelephonyManager.SIM_STATE_READY: // 5
                isSIMCardReady = true;
                break;
            default:
                break;
        }
        return isSIMCardReady;
    }

    @Override
    public void onSuccess(int reqCode, String response) {
        switch (reqCode){
            case 1:
                try{
                    JSONObject jo=new JSONObject(response);
                    // Status 1 stores the "response" value as the device ID. Without the prospect
                    // module the user goes to adding a student. With it, the dialog is replaced
                    // and a school phone lookup is sent with this same listener.
                    if(jo.getInt("status")==1) {
                        if(jo.getString("response")!=null)
                            PreferenceSettings.getInstance(getBaseContext()).setDeviceID(jo.getString("response"));
                        if(!Const.EnableProspectModule) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(OTPActivity.this, "OTP Verification Successful!", Toast.LENGTH_LONG).show();
                                    startActivity(new Intent(getBaseContext(), AddStudentActivity.class));
                                    hideDialog();
                                    finish();
                                }
                            });
                        }
                        else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideDialog();
                                    pd = ProgressDialog.show(OTPActivity.this, "Validating...", "Please Wait");
                                    pd.setCancelable(false);
                                }
                            });
                            HTTPManager manager = new HTTPManager(OTPActivity.this);
                            manager.searchPhoneInSchool(Const.FIXSCHOOLNO, PreferenceSettings.getInstance(getBaseContext()).getPhoneNumber(""), this);
                        }
                    }
                    else {
                        // The server message is read, but the notice shows fixed connectivity
                        // text.
                        String error = jo.getString("message");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(pd!=null&&pd.isShowing())
                                    pd.dismiss();
                                new android.app.AlertDialog.Builder(OTPActivity.this)
                                        .setTitle("Failed")
                                        .setMessage("Unable to connect.Please Check that you are connected to the internet & try again")
                                        .setPositiveButton("OK", null)
                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                finish();
                                            }
                                        })
                                        .show();

                            }
                        });
                    }
                } catch (JSONException e) {
                    // Parse failures and any other exception go to onError with code 0, which
                    // dismisses the dialog and shows the exception text.
                    e.printStackTrace();
                    onError(e.toString(), 0);
                }catch (Exception e){
                    e.printStackTrace();
                    onError(e.toString(), 0);
                }
                break;
            case 7:
                // The reply is plain text. "true" in any letter case leads to adding a student,
                // and anything else to adding a prospect; both show the success toast and finish.
                if(response.equalsIgnoreCase("true")){
                    Log.e("Responce","Number Exist");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideDialog();
                            Toast.makeText(OTPActivity.this, "OTP Verification Successful!", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(getBaseContext(), AddStudentActivity.class));
                            hideDialog();
                            finish();
                        }
                    });
                }else{
                    Log.e("Responce","Number Not exist");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideDialog();
                            Toast.makeText(OTPActivity.this, "OTP Verification Successful!", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(getBaseContext(), AddProspectActivity.class));
                            hideDialog();
                            finish();
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onError(final String errorStr, int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(pd!=null&&pd.isShowing())
                    pd.dismiss();
                String error=errorStr;
                // Host lookup failures and socket timeouts, matched by substring in the exception
                // text, are shown as a plain no-connection message; other errors show their raw
                // text.
                if(errorStr.contains("UnknownHost")||errorStr.toLowerCase().contains("sockettimeout")){
                    error="No Internet connection";
                }
                new android.app.AlertDialog.Builder(OTPActivity.this)
                        .setTitle("Failed")
                        .setMessage(error)
                        .setPositiveButton("OK", null)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        })
                        .show();
            }
        });

    }
    void close()
    {
        // Finishes the activity and, on Android 5.0 or later, sets a 500 ms fade-out exit
        // transition on the window.
        finish();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// Check if we're running on Android 5.0 or higher
            Fade fade = new Fade();
            fade.setMode(Visibility.MODE_OUT);
            fade.setDuration(500);
            getWindow().setExitTransition(fade);
        }
    }
    @Override
    public void onBackPressed() {
        if (verifylayout.getVisibility() == View.VISIBLE)
            super.onBackPressed();
        else {
            verifylayout.setVisibility(View.VISIBLE);
            otplayout.setVisibility(View.GONE);
        }
        isBackPressed = true;
    }
}
