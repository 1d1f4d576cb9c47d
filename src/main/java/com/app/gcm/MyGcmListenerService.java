/*
 * Handles incoming GCM push messages. Each message is first stored in the local notifications
 * table; then a background task fetches fresh data from the server for the category named by the
 * message's type, for the selected student. When the fetch finishes, a system notification is
 * posted and Const.ACTION_DATA_UPDATED is broadcast with a numeric type code. The notification
 * title is the name of the first loaded student profile whose school_id matches the message, or
 * the fixed text "Campus Notes" when none matches.
 */
package com.app.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.app.data.db.MyDataBase;
import com.app.network.UpdateStudentData;
import com.app.network.base.HTTPManager;
import com.app.utils.Const;
import com.app.utils.DayUtil;
import com.google.android.gms.gcm.GcmListenerService;
import com.beldetec.app.BeldetecApplication;
import com.beldetec.app.R;
import com.beldetec.app.SplashActivity;

import java.util.concurrent.atomic.AtomicInteger;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     */


    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        String type = data.getString("type");
        // Missing school, grade or section ids default to "0" so they are never null when stored.
        String school_id = data.getString("school_id", "0");
        String grade_id = data.getString("grade_id", "0");
        String section_id = data.getString("section_id", "0");

        Log.d(TAG, "data: " + data);
        Log.e(TAG, "" + data);
        Log.d(TAG, "Message: " + message);

        BeldetecApplication application = new BeldetecApplication();
        // The three profile references are read before loadStudent runs below. If that call
        // replaces these static fields, the matching below still uses the objects read here.
        BeldetecApplication.Studentdetails profile1 = BeldetecApplication.selectedStudentDetails;
        BeldetecApplication.Studentdetails profile2 = BeldetecApplication.profile2;
        BeldetecApplication.Studentdetails profile3 = BeldetecApplication.profile3;

        String school_id1 = profile1.school_id;

        application.loadStudent(getBaseContext());
        String school_name = "Campus Notes";
        // Profiles are checked in order and the first match wins. For a message with school_id "7"
        // that matches only profile2, the title is profile2's school_name.
        if (profile1.school_id != null && profile1.school_id.equals(school_id)) {
            school_name = profile1.school_name;
        } else if (profile2 != null && profile2.school_id != null && profile2.school_id.equals(school_id)) {
            school_name = profile2.school_name;
        } else if (profile3 != null && profile3.school_id != null && profile3.school_id.equals(school_id)) {
            school_name = profile3.school_name;
        }

        // school_name starts non-empty, but a matched profile may have a null or empty name; in
        // that case the message is neither stored nor fetched.
        if (!TextUtils.isEmpty(school_name)) {
            MyDataBase dbData = new MyDataBase(getBaseContext());
            dbData.open();
            dbData.insert("notifications", 1, new String[]{message, type, school_id, grade_id, section_id});
            // The task is started before the database is closed, but it never uses dbData, so
            // closing right after is harmless to it.
            new loadList(school_name, message, type).execute();
            dbData.close();
        }


    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     * @param school_name title of the notification.
     */
    private void sendNotification(String message, String school_name, int type) {
        try {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("message", message);
            intent.putExtra("school_name", school_name);
            intent.putExtra("type", type);

            // The request code and the notification ID are both taken from DayUtil.LastDate()
            // divided by 1000 and cast to int. Two messages that produce the same value therefore
            // replace each other's notification and PendingIntent.
            int notificationId = (int) (DayUtil.LastDate()/1000);

            // FLAG_ONE_SHOT makes the tap intent usable once. The message, title and type extras
            // reach SplashActivity, and FLAG_ACTIVITY_CLEAR_TOP goes back to an existing instance
            // instead of stacking a new one.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(school_name)
                    .setContentText(message)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_large_notification))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());
        } catch (Exception e) {
        }
    }

    public static class NotificationID {
        /**
         * The counter starts at 0 and incrementAndGet is atomic, so the first getID() returns 1
         * and concurrent callers never get the same value.
         */
        private final static AtomicInteger counter = new AtomicInteger(0);

        public static int getID() {
            return counter.incrementAndGet();
        }
    }

    class loadList extends AsyncTask<Void, Void, Void> {
        String message, type, school_name;
        /**
         * typeInt stays 0 when the type matches none of the branches, and that 0 is what the
         * notification and the broadcast carry.
         */
        int typeInt;

        public loadList(String school_name, String message, String type) {
            this.message = message;
            this.type = type;
            this.school_name = school_name;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                new UpdateStudentData(getBaseContext());
                // Matching ignores case. The codes are notice 11, announcement 2, event 3, holiday
                // 7, polls 1, syllabus 10, timetable 4, newsletter 8 and exam 14, and each fetch
                // uses the selected student's details at run time.
                if ("notice".equalsIgnoreCase(type)) {

                    typeInt = 11;
                    UpdateStudentData.fetchNOTICE(getBaseContext(), new HTTPManager(MyGcmListenerService.this.getApplicationContext()), BeldetecApplication.selectedStudentDetails);
                } else if ("announcement".equalsIgnoreCase(type)) {

                    typeInt = 2;
                    UpdateStudentData.fetchAnnouncement(getBaseContext(), new HTTPManager(MyGcmListenerService.this.getApplicationContext()), BeldetecApplication.selectedStudentDetails);
                } else if ("event".equalsIgnoreCase(type)) {

                    typeInt = 3;
                    UpdateStudentData.fetchEvents(getBaseContext(), new HTTPManager(MyGcmListenerService.this.getApplicationContext()), BeldetecApplication.selectedStudentDetails);
                }
                else if ("holiday".equalsIgnoreCase(type)) {

                    typeInt = 7;
                    UpdateStudentData.fetchHolidays(getBaseContext(), new HTTPManager(MyGcmListenerService.this.getApplicationContext()), BeldetecApplication.selectedStudentDetails);
                } else if ("polls".equalsIgnoreCase(type)) {

                    typeInt = 1;
                    UpdateStudentData.fetchPolls(getBaseContext(), new HTTPManager(MyGcmListenerService.this.getApplicationContext()), BeldetecApplication.selectedStudentDetails);
                } else if ("notice".equalsIgnoreCase(type)) {

                    typeInt = 11;
                    UpdateStudentData.fetchNOTICE(getBaseContext(), new HTTPManager(MyGcmListenerService.this.getApplicationContext()), BeldetecApplication.selectedStudentDetails);
                } else if ("syllabus".equalsIgnoreCase(type)) {

                    typeInt = 10;
                    UpdateStudentData.fetchSyllabus(getBaseContext(), new HTTPManager(MyGcmListenerService.this.getApplicationContext()), BeldetecApplication.selectedStudentDetails);
                } else if ("timetable".equalsIgnoreCase(type)) {

                    typeInt = 4;
                    UpdateStudentData.fetchTimeTable(getBaseContext(), new HTTPManager(MyGcmListenerService.this.getApplicationContext()), BeldetecApplication.selectedStudentDetails);

                }
                // The newsletter and exam checks are separate ifs rather than else-ifs, but their
                // type strings differ from the earlier ones, so at most one fetch runs per
                // message.
                if ("newsletter".equalsIgnoreCase(type)) {

                    typeInt = 8;
                    UpdateStudentData.fetchNewsLetter(getBaseContext(), new HTTPManager(MyGcmListenerService.this.getApplicationContext()), BeldetecApplication.selectedStudentDetails);

                }

                if ("Exam".equalsIgnoreCase(type)) {

                    typeInt = 14;
                    UpdateStudentData.fetchExamTT(getBaseContext(), new HTTPManager(MyGcmListenerService.this.getApplicationContext()), BeldetecApplication.selectedStudentDetails);

                }

            } catch (Exception e) {
                // typeInt is set before each fetch call, so a failed fetch still reports the
                // matched type code in onPostExecute.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            sendNotification(message, school_name, typeInt);

            // Receivers of ACTION_DATA_UPDATED read the int "type" extra, using the codes above,
            // to find out which category was refreshed.
            Intent intent = new Intent(Const.ACTION_DATA_UPDATED);
            intent.putExtra("type", typeInt);
            sendBroadcast(intent);
        }
    }
}
