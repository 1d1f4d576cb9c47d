/*
 * Drives the two sign-up screens under Robolectric after a device ID has been stored, and checks
 * the result in three places: the rows the server recorded, the local student table and the saved
 * preferences. The helpers handle the asynchronous parts. pick waits for a spinner to be filled
 * before choosing an entry, pickDate goes through the date dialog, started waits for the next
 * launched activity, and stored flattens the student table into one string so whole rows compare
 * in one assertion. Both tests end the same way, with the splash screen started and a token row
 * for the student and this device.
 */
package com.beldetec.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.app.data.db.MyDataBase;
import com.app.utils.PreferenceSettings;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** After the code is verified: a new student (AddProspectActivity) or one the school holds (AddStudentActivity). */
public class SignUpTest extends AppTestCase {

    @Before
    public void verified() {
        // The checks in assertTokenSent look for exactly this device ID, so the two values have to
        // change together.
        PreferenceSettings.getInstance(context()).setDeviceID("DEV7");
    }

    /** Picks the spinner entry with that text, once the screen has filled it. */
    private void pick(final Spinner spinner, final String text) throws Exception {
        // The wait needs more than one entry, so a spinner holding a single entry still counts as
        // not filled.
        await(() -> spinner.isEnabled() && spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
        // The loop does not stop at a match, so if two entries share the text the later one is
        // selected. With no match the selection is left alone and the assertion below fails.
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).equals(text)) spinner.setSelection(i);
        // Lets work that the selection queued on the main looper, such as its item-selected
        // callback, run before the caller moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(text, spinner.getSelectedItem());
    }

    private void pickDate(Activity a, int year, int month, int day) {
        a.findViewById(R.id.txt_dateofbirth).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so pickDate(a, 2013, 5, 10) passes month 4 and the
        // student's date becomes 2013-05-10.
        d.updateDate(year, month - 1, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date-set callback fired by the positive button, so the field holds the date
        // before the next click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String started(final Activity from) throws Exception {
        final Intent[] i = new Intent[1];
        // A one-element array carries the intent out of the lambda, which can only use effectively
        // final locals. Each call consumes one started intent, so a later call sees the next one.
        await(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
        return i[0].getComponent().getClassName();
    }

    /** The stored student rows as "id:school:name:phone:dob:grade:course:section". */
    private String stored() {
        // Opens a fresh connection and reads the table as the screen has left it. Each row ends in
        // ";", in the order fetchAll returns them.
        MyDataBase db = new MyDataBase(context());
        db.open();
        Cursor c = db.fetchAll("student", 0);
        String rows = "";
        while (c.moveToNext()) {
            BeldetecApplication.Studentdetails s = new BeldetecApplication.Studentdetails(c);
            rows += s.student_id + ":" + s.school_id + ":" + s.student_name + ":" + s.student_phone + ":"
                    + s.student_dob + ":" + s.grade_id + ":" + s.course_id + ":" + s.section_id + ";";
        }
        c.close();
        db.close();
        return rows;
    }

    @Test
    public void prospectSignsUpAsNewStudent() throws Exception {
        PreferenceSettings.getInstance(context()).setPhoneNumber("9000000000");
        AddProspectActivity a = Robolectric.buildActivity(AddProspectActivity.class).setup().get();
        pick((Spinner) a.findViewById(R.id.spn_Class), "Class 1");
        EditText fname = (EditText) a.findViewById(R.id.fname);
        a.findViewById(R.id.btn_add).performClick();
        // With the first name empty, the form stops before any request and marks the field
        // instead.
        assertEquals("Please Enter First Name", fname.getError().toString());

        // A single space is not empty, so the form lets it through and the refusal has to come
        // from the server.
        fname.setText(" ");
        ((EditText) a.findViewById(R.id.lname)).setText("Patel");
        ((EditText) a.findViewById(R.id.prospect_email)).setText("patel@mail.example");
        pick((Spinner) a.findViewById(R.id.spn_gender), "Female");
        pick((Spinner) a.findViewById(R.id.spn_Devision), "B");
        pickDate(a, 2013, 5, 10);
        // a blank first name passes the form but the school refuses the student: the screen says so
        a.findViewById(R.id.btn_add).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // After the failure dialog is dismissed, the screen must still be open with nothing
        // started, ready for another try.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());

        fname.setText("Riya");
        a.findViewById(R.id.btn_add).performClick();
        assertEquals(SplashActivity.class.getName(), started(a));

        JsonObject sent = null;
        for (JsonElement e : server.table("students"))
            if (e.getAsJsonObject().get("first_name").getAsString().equals("Riya")) sent = e.getAsJsonObject();
        String id = sent.get("student_id").getAsString();
        // The fields are joined with spaces so that one assertion shows every mismatch at once.
        // Grade 11, course 1 and section 112 are the ids sent for Class 1 and division B.
        assertEquals("1 Patel 9000000000 2013-05-10 Female 11 1 112", sent.get("school_id").getAsString() + " "
                + sent.get("last_name").getAsString() + " " + sent.get("phone").getAsString() + " "
                + sent.get("dob").getAsString() + " " + sent.get("gender").getAsString() + " "
                + sent.get("grade_id").getAsString() + " " + sent.get("course_id").getAsString() + " "
                + sent.get("section_id").getAsString());
        // The local row keeps the id the server assigned and joins first and last name with one
        // space.
        assertEquals(id + ":1:Riya Patel:9000000000:2013-05-10:11:1:112;", stored());
        // The selected student is saved as "studentId:schoolId".
        assertEquals(id + ":1", PreferenceSettings.getInstance(context()).getSELECTEDStudent(""));
        assertTokenSent(id);
    }

    private void assertTokenSent(String studentId) {
        // The loop ORs over every token row, so the check passes if any one row pairs this student
        // with DEV7, whatever else the table holds.
        boolean sent = false;
        for (JsonElement e : server.table("tokens"))
            sent |= e.getAsJsonObject().get("student_id").getAsString().equals(studentId)
                    && e.getAsJsonObject().get("device_id").getAsString().equals("DEV7");
        assertTrue(sent);
    }

    @Test
    public void existingStudentIsLinkedByClassDivisionAndBirthDate() throws Exception {
        PreferenceSettings.getInstance(context()).setPhoneNumber("9876543210");
        AddStudentActivity a = Robolectric.buildActivity(AddStudentActivity.class).setup().get();
        pick((Spinner) a.findViewById(R.id.spn_school), "Green Valley School");
        pick((Spinner) a.findViewById(R.id.spn_Class), "Class 1");
        pick((Spinner) a.findViewById(R.id.spn_Devision), "A");
        pickDate(a, 2012, 4, 15);
        a.findViewById(R.id.btn_search).performClick();

        // Waiting for this title keeps an earlier alert dialog from ending the wait too soon.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Select Student".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // Exactly one student matches the school, class, division and birth date, and choosing
        // that item links the student.
        assertEquals(1, shadowOf(choose).getItems().length);
        assertEquals("Aarav Shah", shadowOf(choose).getItems()[0].toString());
        shadowOf(choose).clickOnItem(0);
        assertEquals(SplashActivity.class.getName(), started(a));

        // The linked student keeps its server id 101. Section 111 is the id for division A, the
        // phone is the one set above, and the birth date comes from pickDate(a, 2012, 4, 15).
        assertEquals("101:1:Aarav Shah:9876543210:2012-04-15:11:1:111;", stored());
        assertEquals("101:1", PreferenceSettings.getInstance(context()).getSELECTEDStudent(""));
        assertTokenSent("101");
    }
}
