/*
 * Runs on IntentService's worker thread. It fetches a token from InstanceID for the sender id in
 * the resources and saves it. If a phone number is stored, it calls registerUser. The listener
 * stores the device id from "response", registers each non-null student slot under that id and
 * then sets the registered flag. Errors are logged, and only a failure before the request clears
 * the flag.
 */
package com.app.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.app.network.base.BaseResponseListner;
import com.app.network.base.HTTPManager;
import com.app.network.base.NetworkConfig;
import com.app.utils.PreferenceSettings;
import com.app.utils.Utils;
import com.beldetec.app.BeldetecApplication;
import com.beldetec.app.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.json.JSONObject;

/**
 * Gets the push token off the main thread and stores it. With a phone number stored, it sends the
 * token to the school's server as sign-in does (the device, then each stored student) and marks it
 * registered once the server has accepted the device; without one, sign-in sends it.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final PreferenceSettings settings = PreferenceSettings.getInstance(this);
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            Log.i(TAG, "GCM Registration Token: " + token);
            settings.setToken(token);
            String phone = settings.getPhoneNumber("");
            // With no phone stored, the token is saved but gcm_registered keeps its current value.
            if (phone.isEmpty())
                return;
            final HTTPManager manager = new HTTPManager(this);
            manager.registerUser(Utils.getIMEI(this), phone, new BaseResponseListner() {
                @Override
                public void onSuccess(int code, String responsestring) {
                    try {
                        JSONObject jo = new JSONObject(responsestring);
                        // A reply with any other request code or a status other than 1 returns
                        // without changing anything. The registerStudent calls below reuse this
                        // listener, so their replies pass through this check too.
                        if (code != NetworkConfig.API_IDS.API_ID_REGISTER || jo.getInt("status") != 1)
                            return;
                        // getString throws when "response" is missing, which lands in the catch
                        // below and skips the flag.
                        settings.setDeviceID(jo.getString("response"));
                        // The three slots can be null when fewer students are stored. Each
                        // non-null slot is registered with the device id saved just above.
                        for (BeldetecApplication.Studentdetails s : new BeldetecApplication.Studentdetails[]{
                                BeldetecApplication.selectedStudentDetails, BeldetecApplication.profile2, BeldetecApplication.profile3})
                            if (s != null)
                                manager.registerStudent(s.school_id, s.student_id, settings.getDeviceID(), this);
                        // Set once the register reply is accepted, without waiting for the student
                        // replies.
                        settings.setGCMRegistered(true);
                    } catch (Exception e) {
                        Log.d(TAG, "Failed to register the token", e);
                    }
                }

                @Override
                public void onError(String response, int responseCode) {
                    Log.d(TAG, "Failed to register the token: " + response);
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            // Only an exception while getting the token or sending the request clears the flag; a
            // failure inside the listener leaves it unchanged.
            settings.setGCMRegistered(false);
        }
    }
}
