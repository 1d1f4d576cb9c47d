/*
 * Reads and writes named flags and strings in the private "beldetec_settings" file. Each setter
 * commits synchronously, so a value is on disk before the next read, even one made through another
 * instance from getInstance. Getters fall back to either a caller's default or a fixed one. Poll
 * answers are kept as boolean keys whose names the caller builds.
 */
package com.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, kept in one SharedPreferences file. */
public class PreferenceSettings {
    private final SharedPreferences prefs;

    private PreferenceSettings(Context context) {
        prefs = context.getSharedPreferences("beldetec_settings", Context.MODE_PRIVATE);
    }

    /** A light wrapper; Android caches the file behind it. */
    public static PreferenceSettings getInstance(Context context) {
        return new PreferenceSettings(context);
    }

    private void put(String key, String value) {
        // commit blocks the calling thread until the write finishes; its success result is
        // ignored.
        prefs.edit().putString(key, value).commit();
    }

    private void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public boolean isMigrated() { return prefs.getBoolean("migrated", false); }
    public void setMigrated(boolean value) { put("migrated", value); }

    public String getToken(String def) { return prefs.getString("token", def); }
    public void setToken(String value) { put("token", value); }

    /**
     * Reads the same "gcm_registered" key that setGCMRegistered writes, and is false until it is
     * first set.
     */
    public boolean isTokenRegisterad() { return prefs.getBoolean("gcm_registered", false); }
    public void setGCMRegistered(boolean value) { put("gcm_registered", value); }

    /** Active until the school's status check says otherwise. */
    public boolean isStudentActive() { return prefs.getBoolean("student_active", true); }
    public void setIsStudentActive(boolean value) { put("student_active", value); }

    public String getOTP(String def) { return prefs.getString("otp", def); }
    public void setOTP(String value) { put("otp", value); }

    public boolean isOTPVerified() { return prefs.getBoolean("otp_verified", false); }
    public void setOTPVerified(boolean value) { put("otp_verified", value); }

    public String getPhoneNumber(String def) { return prefs.getString("phone", def); }
    public void setPhoneNumber(String value) { put("phone", value); }

    public String getDeviceID() { return prefs.getString("device_id", ""); }
    public void setDeviceID(String value) { put("device_id", value); }

    /** "studentId:schoolId" */
    public String getSELECTEDStudent(String def) { return prefs.getString("selected_student", def); }
    public void setSELECTEDStudent(String value) { put("selected_student", value); }

    /**
     * No setter for "user_type" is defined here, so the value is "0" unless the file already holds
     * one.
     */
    public String getUserType() { return prefs.getString("user_type", "0"); }

    public void setisLatestVersion(boolean value) { put("latest_version", value); }

    /**
     * There is one key per school id, so each school's last update time is kept apart. The value
     * is 0 before the first save, which is earlier than any stored epoch-millisecond time.
     */
    public long getGetSchoolUpdatedat(String schoolId) { return prefs.getLong("school_updated_" + schoolId, 0); }
    public void setGetSchoolUpdatedat(String schoolId, long value) {
        prefs.edit().putLong("school_updated_" + schoolId, value).commit();
    }

    /** Marks the poll of this key (Utils.generateUniquePollsKey) answered. */
    public void setKey(String key) { put(key, true); }
    /**
     * Gives false for a key that was never set, that is, a poll not yet answered.
     */
    public boolean getKey(String key) { return prefs.getBoolean(key, false); }
}
