// Stand-in for the SMS one-time-code service (com.lanvemex.sendotp.library.Verification).
// initiate() issues a fresh random 6-digit code for the phone and, in place of the SMS, writes it
// to the log: tag "SendOtp", text "OTP for +<country code><phone>: <code>". verify(code) succeeds
// only for the last code issued to that phone, once. Issued codes are kept in this stand-in's own
// preferences file. Callbacks come on the main thread.
package com.lanvemex.sendotp.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.security.SecureRandom;

public class Verification {
    public static final String TAG = "SendOtp";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Context context;
    private final String phone;
    private final VerificationListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    Verification(Context context, String phone, VerificationListener listener) {
        this.context = context;
        this.phone = phone;
        this.listener = listener;
    }

    private SharedPreferences codes() {
        return context.getSharedPreferences("sendotp_standin", Context.MODE_PRIVATE);
    }

    public void initiate() {
        if (TextUtils.isEmpty(phone) || !TextUtils.isDigitsOnly(phone)) {
            final Exception e = new IllegalArgumentException("Invalid phone number: " + phone);
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInitiationFailed(e);
                }
            });
            return;
        }
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        codes().edit().putString(phone, code).commit();
        Log.i(TAG, "OTP for +" + phone + ": " + code);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitiated("OTP sent to +" + phone);
            }
        });
    }

    public void verify(String code) {
        String issued = codes().getString(phone, null);
        final boolean ok = issued != null && issued.equals(code);
        if (ok)
            codes().edit().remove(phone).commit();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ok)
                    listener.onVerified("Verified +" + phone);
                else
                    listener.onVerificationFailed(new Exception("The code does not match the one sent to +" + phone));
            }
        });
    }
}
