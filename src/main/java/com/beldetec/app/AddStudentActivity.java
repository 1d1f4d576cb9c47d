/*
 * Drives one screen through a chain of HTTPManager requests whose replies all arrive at onSuccess,
 * keyed by request code. The school list fills the school spinner, a picked school's details fill
 * the class spinner, and a picked class fills the division spinner. A search with all three plus a
 * date of birth lists the matching students. Tapping one registers it under the stored device id;
 * once the server accepts, onRegistered adds a student row if none exists for that student and
 * school, then tells the caller or restarts the app.
 */
package com.beldetec.app;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.transition.Fade;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.data.dao.Grade;
import com.app.data.dao.SchoolJson;
import com.app.data.dao.Section;
import com.app.data.db.MyDataBase;
import com.app.network.base.BaseResponseListner;
import com.app.network.base.HTTPManager;
import com.app.utils.PreferenceSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Links a student the school already holds to this phone. The request chain runs: school list
 * (case 4), the picked school's details (case 2), on search the student lookup by class, division,
 * course, date of birth and phone (case 3), then registration of the picked student (case 5).
 */
public class AddStudentActivity extends AppCompatActivity implements BaseResponseListner {
    /**
     * Each spinner holds a placeholder at position 0, so item i of its data list sits at position
     * i + 1.
     */
    Spinner school, class_, division;
    /**
     * Set from the school-list reply; fillSchool and the school listener both index into it.
     */
    JSONArray schoolArray;
    /**
     * Rebuilt on each school-details reply; selected is the section list of the class currently
     * picked.
     */
    ArrayList<Grade> gradeData;
    ArrayList<Section> selected;
    SchoolJson schoolJson;
    /**
     * schoolId is the picked school's "school_database" value, not its "school_id". passCourseId
     * is the id of its first course. passDate is yyyy-MM-dd and stays null until a date is picked.
     */
    String schoolId, passCourseId, passDate;
    /**
     * The student tapped in the search results; onRegistered reads its id, names, email and
     * gender.
     */
    JSONObject student;
    private HTTPManager manager;
    ProgressDialog pd;
    /**
     * mMonth is kept 1-based, while DatePickerDialog works with months 0 to 11.
     */
    private int mDays, mMonth, mYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_student);
        school = (Spinner) findViewById(R.id.spn_school);
        class_ = (Spinner) findViewById(R.id.spn_Class);
        division = (Spinner) findViewById(R.id.spn_Devision);
        // Both stay disabled until their lists arrive.
        class_.setEnabled(false);
        division.setEnabled(false);

        findViewById(R.id.txt_dateofbirth).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // mYear is 0 before the first pick, so the picker first opens on today.
                if (mYear == 0) {
                    final Calendar c = Calendar.getInstance();
                    mYear = c.get(Calendar.YEAR);
                    // Stored 1-based, as onDateSet stores it, then passed to the picker less one.
                    mMonth = c.get(Calendar.MONTH) + 1;
                    mDays = c.get(Calendar.DAY_OF_MONTH);
                }
                new DatePickerDialog(AddStudentActivity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Shown as dd/MM/yyyy, sent as yyyy-MM-dd, as in AddProspectActivity.
                        mDays = dayOfMonth;
                        mMonth = monthOfYear + 1;
                        mYear = year;
                        // Zero-pads both parts: day 5 of March 2010 shows "05/03/2010" and sends
                        // "2010-03-05".
                        String dd = dayOfMonth > 9 ? "" + dayOfMonth : "0" + dayOfMonth;
                        String mm = mMonth > 9 ? "" + mMonth : "0" + mMonth;
                        ((TextView) findViewById(R.id.txt_dateofbirth)).setText(dd + "/" + mm + "/" + year);
                        ((TextView) findViewById(R.id.txt_dateofbirth)).setError(null);
                        passDate = year + "-" + mm + "-" + dd;
                    }
                }, mYear, mMonth - 1, mDays).show();
            }
        });

        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 of each spinner is its placeholder; no adapter gives -1.
                if (school.getSelectedItemPosition() <= 0) {
                    Toast.makeText(AddStudentActivity.this, "Select School.", Toast.LENGTH_LONG).show();
                } else if (class_.getSelectedItemPosition() <= 0) {
                    Toast.makeText(AddStudentActivity.this, "Select Class.", Toast.LENGTH_LONG).show();
                } else if (division.getSelectedItemPosition() <= 0) {
                    Toast.makeText(AddStudentActivity.this, "Select Division.", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(passDate)) {
                    ((TextView) findViewById(R.id.txt_dateofbirth)).setError("Select Date of birth.");
                } else {
                    showdialog();
                    // Positions shift back by one past the placeholder, so class position 2
                    // selects gradeData index 1.
                    manager.searchStudent(schoolId, gradeData.get(class_.getSelectedItemPosition() - 1).gradeId,
                            selected.get(division.getSelectedItemPosition() - 1).sectionId, passDate, passCourseId, AddStudentActivity.this);
                }
            }
        });

        showdialog();
        manager = new HTTPManager(this);
        // The search needs a school from this list, so no search can reach manager before this
        // request has gone out.
        manager.getSchoolList(null, this);
    }

    void showdialog() {
        pd = ProgressDialog.show(this, "", "Please wait....");
    }

    void hideDialog() {
        if (pd != null)
            pd.dismiss();
    }

    /**
     * Posts to the UI thread because replies may come on another thread. finishOnCancel closes the
     * screen only when the dialog is cancelled by back or an outside tap, not when OK is pressed.
     */
    void alert(final String title, final String message, final boolean finishOnCancel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(AddStudentActivity.this).setTitle(title).setMessage(message)
                        .setPositiveButton("OK", null).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (finishOnCancel)
                            finish();
                    }
                }).show();
            }
        });
    }

    ArrayAdapter<String> adapter(String first, ArrayList<String> names) {
        // Changes the list passed in by inserting the placeholder at its head.
        names.add(0, first);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return dataAdapter;
    }

    /**
     * Fills the school spinner; picking a school requests its details.
     */
    void fillSchool() {
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < schoolArray.length(); i++) {
            names.add(schoolArray.optJSONObject(i).optString("school_name"));
        }
        school.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every school pick, the placeholder included, clears and disables class and
                // division, so no lists from an earlier school stay.
                class_.setAdapter(null);
                class_.setEnabled(false);
                division.setAdapter(null);
                division.setEnabled(false);
                if (position > 0) {
                    // The position less one skips the placeholder.
                    schoolId = schoolArray.optJSONObject(position - 1).optString("school_database");
                    showdialog();
                    manager.getSchoolDetails(schoolId, AddStudentActivity.this);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        school.setAdapter(adapter("Select School", names));
    }

    void fillGrade() {
        ArrayList<String> names = new ArrayList<String>();
        for (Grade g : gradeData) {
            names.add(g.gradeName);
        }
        class_.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a class replaces the division list with that grade's sections.
                if (position > 0) {
                    // selected refers to the grade's own section list, not a copy.
                    selected = gradeData.get(position - 1).sections;
                    fillSection();
                } else {
                    selected = null;
                    division.setAdapter(null);
                    division.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        class_.setAdapter(adapter("Select Class", names));
        class_.setEnabled(true);
    }

    void fillSection() {
        ArrayList<String> names = new ArrayList<String>();
        for (Section s : selected) {
            names.add(s.sectionName);
        }
        division.setAdapter(adapter("Select Division", names));
        division.setEnabled(true);
    }

    /**
     * Lists the students found; the one tapped is registered to this device.
     */
    void chooseStudent(final JSONArray students) {
        String[] names = new String[students.length()];
        for (int i = 0; i < students.length(); i++) {
            JSONObject o = students.optJSONObject(i);
            // optString gives "" for a missing name, so a student without a last name still gets
            // an entry.
            names[i] = o.optString("first_name") + " " + o.optString("last_name");
        }
        new AlertDialog.Builder(this).setTitle("Select Student").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                student = students.optJSONObject(which);
                showdialog();
                manager.registerStudent(schoolId, student.optString("student_id"),
                        PreferenceSettings.getInstance(getBaseContext()).getDeviceID(), AddStudentActivity.this);
            }
        }).show();
    }

    @Override
    public void onSuccess(int reqCode, String response) {
        // Closes the dialog for every reply code, before anything is parsed.
        hideDialog();
        try {
            // A reply that is not JSON throws here and is caught at the end, where only a stack
            // trace is printed.
            final JSONObject object = new JSONObject(response);
            switch (reqCode) {
                // School list.
                case 4:
                    if (object.getInt("status") == 1) {
                        schoolArray = object.getJSONArray("response");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fillSchool();
                            }
                        });
                    } else {
                        // Passing true means cancelling the alert closes the screen, since nothing
                        // can go on without schools.
                        alert("Alert", "Unable to connect.Please Check that you are connected to the internet & try again", true);
                    }
                    break;
                // School details: grades from "other", the first "course".
                case 2:
                    if (object.getInt("status") == 1) {
                        JSONObject details = object.getJSONObject("response");
                        schoolJson = new SchoolJson(details.toString());
                        JSONArray array = details.getJSONArray("other");
                        // Only the first course's id is used; an empty course array throws and is
                        // caught below.
                        passCourseId = ((JSONObject) details.getJSONArray("course").get(0)).getString("id");
                        gradeData = new ArrayList<Grade>();
                        for (int i = 0; i < array.length(); i++) {
                            gradeData.add(new Grade(array.getJSONObject(i)));
                        }
                        // A school with no classes leaves the class spinner disabled.
                        if (gradeData.size() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fillGrade();
                                }
                            });
                        } else {
                            alert("No class created", "Class not created for this school", false);
                        }
                    } else {
                        alert("Failed:School select", object.optString("message"), false);
                    }
                    break;
                // Student search: "response" is the array of matching students.
                case 3:
                    // optJSONArray gives null when "response" is absent or not an array, and that
                    // case falls to the "Not Found" alert.
                    final JSONArray students = object.optJSONArray("response");
                    if (object.getInt("status") == 1 && students != null && students.length() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chooseStudent(students);
                            }
                        });
                    } else {
                        alert("Not Found", "No student found with these details.", false);
                    }
                    break;
                // Registration of the picked student; a row is stored unless it is already there.
                case 5:
                    if (object.getInt("status") == 1) {
                        // onRegistered runs on whichever thread delivered the reply; only its
                        // activity start is posted to the UI thread.
                        onRegistered();
                    } else {
                        alert("Register Failed", "Unable to register student.", false);
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void onRegistered() {
        String studentId = student.optString("student_id");
        MyDataBase db = new MyDataBase(getBaseContext());
        db.open();
        boolean exists = false;
        // Scans every stored row. A match needs both the student id and the school id, so the same
        // student id at another school counts as new.
        Cursor c = db.fetchAll("student", 0);
        while (c.moveToNext()) {
            if (studentId.equals(c.getString(c.getColumnIndex("student_id"))) && schoolId.equals(c.getString(c.getColumnIndex("school_id"))))
                exists = true;
        }
        c.close();
        // A duplicate closes the database and shows an alert whose cancel also closes the screen,
        // with no row written.
        if (exists) {
            db.close();
            alert("Already Added", "Same student already selected.", true);
            return;
        }
        // Only the first student linked becomes the selected one; later additions leave the
        // selection as it is.
        if (TextUtils.isEmpty(PreferenceSettings.getInstance(getBaseContext()).getSELECTEDStudent(""))) {
            PreferenceSettings.getInstance(getBaseContext()).setSELECTEDStudent(studentId + ":" + schoolId);
        }
        // The 19 student columns after sr_no, in the order AddProspectActivity stores them.
        db.insert("student", 0, new String[]{
                schoolId,
                schoolJson.getInstituteName(),
                schoolJson.getInstituteLogo(),
                schoolJson.getInstituteEmail(),
                schoolJson.getInstitutePhone(),
                schoolJson.getInstituteAddress(),
                schoolJson.getInstituteCity(),
                schoolJson.getInstituteState(),
                studentId,
                student.optString("first_name") + " " + student.optString("last_name"),
                student.optString("email"),
                PreferenceSettings.getInstance(getBaseContext()).getPhoneNumber(""),
                "",
                passDate,
                student.optString("gender"),
                "NA",
                gradeData.get(class_.getSelectedItemPosition() - 1).gradeId,
                passCourseId,
                selected.get(division.getSelectedItemPosition() - 1).sectionId
        });
        db.close();

        // With "extra" the caller is told through the broadcast; otherwise the app restarts at
        // SplashActivity with the new student.
        if (getIntent().hasExtra("extra")) {
            // The caller learns of the new row only through this broadcast action.
            sendBroadcast(new Intent("new_profile_added_action"));
            finish();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(AddStudentActivity.this, SplashActivity.class));
                    // Window exit transitions need API 21, so older devices just finish without
                    // the fade.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Fade fade = new Fade();
                        fade.setMode(Fade.OUT);
                        fade.setDuration(500);
                        getWindow().setExitTransition(fade);
                    }
                    finish();
                }
            });
        }
    }

    @Override
    public void onError(final String errorStr, final int error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes any open progress dialog on the UI thread; the alert that follows closes
                // the screen when it is cancelled.
                hideDialog();
            }
        });
        alert("Alert", "Unable to connect.Please Check that you are connected to the internet & try again", true);
    }
}
