/*
 * Robolectric tests for OTPActivity's phone sign-in and for the SMS receiver that stores a
 * verification code. Before each test the SIM is marked ready and the screen opens with a "+91"
 * prefix. The phone helper types a number and taps the get-code button, and signInWith confirms
 * the dialog, reads the code from the "SendOtp" log and verifies it. It returns the next
 * activity's class name. The sms helper builds a raw SMS PDU and broadcasts it as SMS_RECEIVED.
 */
package com.beldetec.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.android.internal.telephony.GsmAlphabet;
import com.app.utils.PreferenceSettings;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Phone sign-in with the one-time code (OTPActivity) and the code read from an SMS. */
public class SignInTest extends AppTestCase {
    private OTPActivity otp;

    @Before
    public void open() {
        // The SIM state is set before the activity is built, so the screen sees a ready SIM from
        // its first setup.
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        otp = Robolectric.buildActivity(OTPActivity.class).setup().get();
        ((EditText) otp.findViewById(R.id.isd)).setText("+91");
    }

    private EditText phone(String number) {
        EditText field = (EditText) otp.findViewById(R.id.edt_phonenumber);
        field.setText(number);
        otp.findViewById(R.id.btn_getOTP).performClick();
        return field;
    }

    /** Asks for the code, types the one the OTP stand-in logged; returns the screen started next. */
    private String signInWith(String number) throws Exception {
        phone(number);
        // Confirming the dialog requests the code, and idling lets that request finish and log
        // before the log is searched.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String code = null;
        // The last matching log line wins, and the code is its final six characters: a line ending
        // ": 123456" gives "123456". With no match the code stays null and the field is left
        // empty.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SendOtp"))
            if (item.msg.startsWith("OTP for +91" + number + ": "))
                code = item.msg.substring(item.msg.length() - 6);
        ((EditText) otp.findViewById(R.id.edt_otp)).setText(code);
        otp.findViewById(R.id.btn_verify).performClick();
        final Intent[] next = new Intent[1];
        // The assignment inside the lambda keeps the started intent once one appears.
        await(() -> (next[0] = shadowOf(otp).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    @Test
    public void knownPhoneSignsInAndRegistersDevice() throws Exception {
        assertEquals(AddStudentActivity.class.getName(), signInWith("9876543210"));
        PreferenceSettings settings = PreferenceSettings.getInstance(context());
        assertTrue(settings.isOTPVerified());
        assertEquals("9876543210", settings.getPhoneNumber(""));
        boolean registered = false;
        // A device counts only if both its phone and its device id match, and the OR-assignment
        // keeps any earlier match.
        for (JsonElement d : server.table("devices"))
            registered |= d.getAsJsonObject().get("phone").getAsString().equals("9876543210")
                    && d.getAsJsonObject().get("device_id").getAsString().equals(settings.getDeviceID());
        assertTrue(registered);
    }

    @Test
    public void badNumbersShowErrorAndUnknownPhoneGoesToProspect() throws Exception {
        // Empty and five-digit numbers set the field error and open no dialog, which the null
        // check below confirms.
        assertEquals("Please enter valid 10 digit phone number", phone("").getError().toString());
        assertEquals("Please enter valid 10 digit phone number", phone("98765").getError().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        phone("1234512345");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming for a ten-digit number sends a request, but without a code it must not mark
        // the phone verified.
        assertFalse(PreferenceSettings.getInstance(context()).isOTPVerified()); // no number skips its code
        assertEquals(AddProspectActivity.class.getName(), signInWith("9000000000"));
    }

    private void sms(String text) throws Exception {
        // The fixed header bytes are written unchanged, then the text is appended packed in the
        // GSM 7-bit alphabet. The receiver takes the PDU from the "pdus" extra.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // SMS-DELIVER from 9876543210, 7-bit text
        pdu.write(new byte[]{0, 4, 10, (byte) 0x81, (byte) 0x89, 0x67, 0x45, 0x23, 0x01, 0, 0,
                0x52, 0x10, 0x10, 0, 0, 0, 0});
        pdu.write(GsmAlphabet.stringToGsm7BitPacked(text));
        context().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void smsWithVerificationCodeStoresTheCode() throws Exception {
        // A message with a four-digit number and no code phrase must leave the stored code at its
        // default, while the six-digit number followed by the phrase is stored.
        sms("5555 see you at the meeting");
        assertEquals("none", PreferenceSettings.getInstance(context()).getOTP("none"));
        sms("630168 is your verification code");
        assertEquals("630168", PreferenceSettings.getInstance(context()).getOTP("none"));
    }
}
