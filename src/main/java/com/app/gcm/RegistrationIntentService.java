package com.app.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.app.utils.PreferenceSettings;
import com.beldetec.app.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * Gets the push token off the main thread, stores it and marks the device registered.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PreferenceSettings settings = PreferenceSettings.getInstance(this);
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            Log.i(TAG, "GCM Registration Token: " + token);
            settings.setToken(token);
            settings.setGCMRegistered(true);
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            settings.setGCMRegistered(false);
        }
    }
}
