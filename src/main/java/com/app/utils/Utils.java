package com.app.utils;

import android.content.Context;
import android.provider.Settings;

import com.app.data.dao.Poll;
import com.beldetec.app.BeldetecApplication;

public class Utils {
    /** The device's id (the IMEI is closed to apps since Android 10). */
    public static String getIMEI(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "0";
    }

    /** One key per poll and selected student. */
    public static String generateUniquePollsKey(Poll poll) {
        BeldetecApplication.Studentdetails s = BeldetecApplication.selectedStudentDetails;
        return "poll_" + s.school_id + "_" + s.student_id + "_" + poll.poll_id;
    }
}
