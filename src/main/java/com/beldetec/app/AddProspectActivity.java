/*
 * Collects a new student's details for the one school fixed in Const.FIXSCHOOLNO, sends them to
 * the server and stores the registered student locally. On creation it requests the school list;
 * the code-4 reply finds the fixed school and asks for its details, and the code-2 reply takes the
 * first course and the grades with their sections, which fill the class spinner and, through it,
 * the division spinner. The add button checks the form and posts it with request code 8; a
 * returned insertedId triggers registerStudent, and a code-5 success writes a student row to the
 * local database, then either broadcasts and finishes or starts SplashActivity. Every reply
 * arrives in onSuccess keyed by request code, and failures go to onError, whose alert finishes the
 * activity when cancelled.
 */
package com.beldetec.app;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.transition.Fade;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.data.dao.Grade;
import com.app.data.dao.SchoolJson;
import com.app.data.dao.Section;
import com.app.data.db.MyDataBase;
import com.app.network.base.BaseResponseListner;
import com.app.network.base.HTTPManager;
import com.app.network.base.NetworkConfig;
import com.app.utils.Const;
import com.app.utils.PreferenceSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network replies for this screen come back through onSuccess and onError, because this activity
 * is passed as the listener to each HTTPManager call.
 */
public class AddProspectActivity extends AppCompatActivity implements BaseResponseListner {
    /**
     * Identifier of the fixed school, compared case-insensitively with each school_database value
     * in fillSchool and passed to getSchoolDetails.
     */
    final private String FixedSchoolid = Const.FIXSCHOOLNO ;
    EditText fname,mname,lname,email;
    Spinner division,gender;
    Spinner class_;
    /**
     * Grades parsed from the details reply in server order; class spinner position p maps to
     * gradeData.get(p - 1) because position 0 is a placeholder.
     */
    ArrayList<Grade> gradeData;
    /**
     * Sections of the chosen grade, or null while the class placeholder is selected; division
     * spinner position p maps to selected.get(p - 1).
     */
    ArrayList<Section> selected;
    private String[] grade,section;
    String[] school_ids;
    String[] schools;
    TextView schoolName;
    /**
     * Request body of the last submission, kept after sending so the code-5 handler can copy the
     * name, email, contact, dob, gender and ids into the local student row.
     */
    HashMap<String,String> parameters;
    private HTTPManager manager;
    /**
     * Single progress dialog slot shared by the loading and submitting steps, dismissed by
     * hideDialog at the top of onSuccess and in onError.
     */
    ProgressDialog pd;
    JSONObject course;
    JSONArray schoolArray;
    /**
     * Static, so the school details parsed in the code-2 reply are still there when the code-5
     * handler reads the institute name, logo and contact fields from it.
     */
    static SchoolJson schoolJson;
    /**
     * Last picked birth date; mYear 0 means nothing has been picked yet, and mMonth is stored
     * 1-based, unlike the 0-based month DatePicker uses.
     */
    private int mDays, mMonth, mYear;
    /**
     * passDate is the birth date as year-month-day for the dob parameter and is set only by the
     * date picker; passCourseId is the id of the first course in the school details.
     */
    String passDate,passCourseId;
    boolean isBackPressed;
    /**
     * Student id taken from insertedId, later used for registerStudent, the duplicate lookup, the
     * inserted row and the selected-student preference.
     */
    String receivedStudentID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_prospect);
        // Division and class stay disabled until the school details arrive and fillGrade and
        // fillSection give them real entries.
        division = (Spinner) findViewById(R.id.spn_Devision);
        gender = (Spinner) findViewById(R.id.spn_gender);

        fname = (EditText) findViewById(R.id.fname);
        mname = (EditText) findViewById(R.id.mname);
        lname = (EditText) findViewById(R.id.lname);
        email = (EditText) findViewById(R.id.prospect_email);

        division.setEnabled(false);
        class_ = (Spinner) findViewById(R.id.spn_Class);
        class_.setEnabled(false);

        schoolName = (TextView) findViewById(R.id.schoolname);

        // Index 0 is a prompt, so the add button rejects position 0 and sends genderarray at the
        // chosen position, which can only be Male or Female.
        String[] genderarray = {"Gender", "Male", "Female"};
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, genderarray);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Each selection repaints the shown item in black; the class and division spinners use the
        // same listener pattern.
        gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        gender.setAdapter(dataAdapter);
        gender.setSelection(0);
        gender.setEnabled(true);

        findViewById(R.id.txt_dateofbirth).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Until a date has been picked the dialog opens on today, with the month shifted
                // to 1-based to match how mMonth is stored.
                if (mYear == 0)//if activity called first time
                {
                    final Calendar c = Calendar.getInstance();
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH) + 1;
                    mDays = c.get(Calendar.DAY_OF_MONTH);

                }
                // The dialog is given mMonth - 1 because DatePickerDialog expects a 0-based month.
                DatePickerDialog dpd = new DatePickerDialog(AddProspectActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                // Example: day 5 with monthOfYear 2 gives mMonth 3, shown as
                                // 05/03/ followed by the year, and passed as the year followed by
                                // -03-05; single digits get a leading zero in both forms.
                                mDays = dayOfMonth;
                                mMonth = monthOfYear + 1;
                                mYear = year;
                                ((TextView) findViewById(R.id.txt_dateofbirth)).setText(new StringBuilder().append(dayOfMonth > 9 ? dayOfMonth : "0" + dayOfMonth)
                                        .append("/").append((mMonth > 9 ? mMonth : "0" + mMonth)).append("/")
                                        .append(year));
                                passDate = new StringBuilder().append(year)
                                        .append("-").append((mMonth > 9 ? mMonth : "0" + mMonth)).append("-")
                                        .append(dayOfMonth > 9 ? dayOfMonth : "0" + dayOfMonth).toString();
                                Log.e("Pass Date", "" + passDate);
                            }
                        }, mYear, mMonth - 1, mDays);
                dpd.setInverseBackgroundForced(true);
                // The custom window background is applied only above Lollipop; Lollipop itself and
                // older versions keep the default look.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    dpd.getWindow().setBackgroundDrawableResource(R.drawable.button_background);
                }
                dpd.show();

            }
        });
        // Skipping leaves without adding a student and opens MainActivity.
        findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddProspectActivity.this, MainActivity.class));
                finish();
            }
        });
            findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // The text fields use an else-if chain, so only the first empty or invalid
                        // field among first name, last name and email gets an error. The spinners
                        // are checked only after all three pass, and each failing spinner shows
                        // its own toast.
                        int error = 0;
                        if (fname.getText().toString().length() < 1) {
                            fname.setError("Please Enter First Name");
                            error++;
                        } else if (lname.getText().toString().length() < 1) {
                            lname.setError("Please Enter Last Name");
                            error++;
                        }
                        else if (email.getText().toString().length() < 1 || !Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
                            email.setError("Please Enter Valid Email");
                            error++;
                        }
                        if (error == 0) {
                            if (division.getSelectedItemPosition() <= 0) {
                                Toast.makeText(AddProspectActivity.this, "Select Division.", Toast.LENGTH_LONG).show();
                                error++;
                            }
                            if (class_.getSelectedItemPosition() <= 0) {
                                Toast.makeText(AddProspectActivity.this, "Select Class.", Toast.LENGTH_LONG).show();
                                error++;
                            }
                            if (gender.getSelectedItemPosition() <= 0) {
                                Toast.makeText(AddProspectActivity.this, "Select Gender.", Toast.LENGTH_LONG).show();
                                error++;
                            }
                        }

                        // The date check runs only when nothing else failed; it tests the
                        // displayed text, while the value actually sent is passDate from the
                        // picker.
                        String dob = ((TextView) findViewById(R.id.txt_dateofbirth)).getText().toString();
                        Log.e("Dob", "" + dob);
                        if (error == 0 && TextUtils.isEmpty(dob)) {
                            ((TextView) findViewById(R.id.txt_dateofbirth)).setError("Select Date of birth.");
                            error++;
                        }
                        if (error == 0) {
                            parameters = new HashMap<String, String>();
                            parameters.put("school_id", Const.FIXSCHOOLNO);
                            parameters.put("fname", fname.getText().toString());
                            // mname is always present in the request, as an empty string when left
                            // blank.
                            if (mname.getText().toString().length()>0)
                                parameters.put("mname",mname.getText().toString());
                            else
                                parameters.put("mname","");
                            parameters.put("lname", lname.getText().toString());
                            parameters.put("p_email", email.getText().toString());
                            parameters.put("s_email", "");
                            parameters.put("address", "");
                            // Contact number comes from stored preferences, with the given default
                            // used when none is stored.
                            parameters.put("p_contact",PreferenceSettings.getInstance(AddProspectActivity.this).getPhoneNumber("1111111"));
                            parameters.put("s_contact", "");
                            parameters.put("dob",passDate );
                            parameters.put("gender", genderarray[gender.getSelectedItemPosition()]);
                            parameters.put("course_id",passCourseId);
                            // Minus one skips the placeholder at position 0; the checks above have
                            // already ensured both positions are at least 1, so both indexes are
                            // in range.
                            parameters.put("grade_id",gradeData.get(class_.getSelectedItemPosition()-1).gradeId);
                            parameters.put("section_id",selected.get(division.getSelectedItemPosition()-1).sectionId);
                            // Shows progress and posts with request code 8; a new HTTPManager
                            // replaces the one from onCreate, and the later registerStudent and
                            // fillSchool calls use this new one.
                            pd = ProgressDialog.show(AddProspectActivity.this, "", "Registering Please wait....");
                            manager = new HTTPManager(AddProspectActivity.this);
                            manager.addaccount(8, NetworkConfig.URL+"student/addstudent", parameters, AddProspectActivity.this);
                        }
                    }
            });
        // Starts loading; onSuccess dismisses this dialog, and its code-4 branch reads a school
        // list into schoolArray.
        showdialog();
        manager = new HTTPManager(this);
        manager.getSchoolList(null, this);
    }


    /**
     * Keeps the dialog in pd so hideDialog can dismiss it when a reply or error arrives.
     */
    void showdialog()
    {
        pd=ProgressDialog.show(this,"","Please wait....");
    }

    /**
     * Does nothing if no dialog has been shown yet.
     */
    void hideDialog()
    {
        if (pd!=null)
            pd.dismiss();
    }
    int lastSelctedPos=-1;
    /**
     * Scans the school list for the first entry whose school_database equals FixedSchoolid
     * ignoring case, shows its name and requests that school's details. Entries missing either key
     * are skipped through the caught JSONException; with a null list or no match nothing is
     * requested, so the class spinner stays disabled.
     */
    void fillSchool()
    {
        if (schoolArray!=null )
        {
            for (int i=0;i<schoolArray.length();i++)
            {
                try {
                    String name = ((JSONObject)schoolArray.get(i)).getString("school_name");
                    String schoolDatabase = ((JSONObject)schoolArray.get(i)).getString("school_database");
                    if (schoolDatabase.equalsIgnoreCase(FixedSchoolid)) {
                        schoolName.setText(name);
                        manager.getSchoolDetails(FixedSchoolid,this);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    int res=0;

    /**
     * Builds the class entries as a placeholder followed by each grade name, so grades A and B
     * give Select Class, A, B. A null or empty gradeData leaves the class spinner untouched and
     * disabled.
     */
    void fillGrade(){
        if (gradeData!=null )
        {
            if (gradeData.size()>0)
            {
                grade = new String[gradeData.size()+1];
                grade[0]="Select Class";
                for (int i=0;i<gradeData.size();i++)
                {
                    grade[i+1]=gradeData.get(i).gradeName;
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                        this, android.R.layout.simple_spinner_item, grade);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                class_.setSelection(0);
                // Choosing a real class loads its sections into the division spinner; going back
                // to the placeholder drops selected and removes the division adapter, so the
                // division check fails until a class is picked again.
                class_.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                        if (position>0){
                            // Position 2 in the example above, B, maps to gradeData.get(1).
                            selected =gradeData.get(position-1).sections;
                            fillSection();
                        }else {
                            selected= null;
                            Spinner division = (Spinner) findViewById(R.id.spn_Devision);
                            division.setAdapter(null);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                class_.setAdapter(dataAdapter);
                class_.setEnabled(true);
            }
        }
    }

    /**
     * Needs selected to be non-null, which holds because the class listener calls this only for a
     * real class. A grade with no sections yields only the Select Division placeholder, so the
     * division check can never pass for that class.
     */
    void fillSection(){
        section =  new String[selected.size()+1];
        section[0]="Select Division";
        for (int i=0;i<selected.size();i++){
            section[i+1]=selected.get(i).sectionName;
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, section);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        division.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        division.setAdapter(dataAdapter);
        // Each rebuild resets to the placeholder, so changing the class forces a new division
        // choice.
        division.setSelection(0);
        division.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        isBackPressed=true;
    }

    /**
     * Dismisses the progress dialog, then dispatches on the request code; UI work inside is
     * wrapped in runOnUiThread so it runs on the main thread. Codes other than 2, 4, 5 and 8 are
     * ignored.
     */
    @Override
    public void onSuccess(int reqCode, String response) {
        hideDialog();
        switch (reqCode)
        {
            // School details: status 1 stores the response as schoolJson, takes the first course
            // id and builds gradeData from the other array. Any other status shows the server
            // message, and cancelling that alert finishes the activity.
            case 2:{
                try{
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status")==1) {
                        JSONObject details = object.getJSONObject("response");
                        schoolJson =new SchoolJson(details.toString());
                        JSONArray array = details.getJSONArray("other");
                        JSONArray courseArray = details.getJSONArray("course");
                        // Only the first course is used, so "course" must hold at least one entry.
                        // Otherwise a JSONException is thrown and caught below, which shows the
                        // connection alert.
                        course = (JSONObject) courseArray.get(0);
                        // This course id is sent as course_id with every submission from this
                        // screen.
                        passCourseId=course.getString("id");
                        gradeData= new ArrayList<Grade>();
                        for (int i=0;i<array.length();i++){
                            // Each entry of other becomes one Grade in server order, which fixes
                            // the class spinner positions.
                            gradeData.add(new Grade(array.getJSONObject(i)));
                        }
                        // Without grades no class can be chosen; the alert's OK only dismisses it,
                        // while cancelling finishes the activity.
                        if (gradeData.size()>0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fillGrade();
                                }
                            });
                        }else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(AddProspectActivity.this).setTitle("No class created").setMessage("Class not created for this school")
                                            .setPositiveButton("OK", null).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            finish();
                                        }
                                    }).show();
                                }
                            });
                        }
                    }else {
                        final String finalMessage = object.getString("message");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(AddProspectActivity.this).setTitle("Failed:School select").setMessage(finalMessage)
                                        .setPositiveButton("OK",null).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        finish();
                                    }
                                }).show();
                            }
                        });
                    }
                }catch (JSONException e){ onError(e.toString(), 0); } catch (Exception e) {
                    // A JSONException goes to onError and its connection alert; other exceptions
                    // are only printed.
                    e.printStackTrace();
                }

            }break;
            // School list: status 1 stores the array and runs fillSchool on the main thread.
            // Otherwise the message is read but not shown, and if it is absent getString throws,
            // the empty catch takes it and no alert appears.
            case 4:
            {
                try{
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status")==1) {
                        schoolArray  = object.getJSONArray("response");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fillSchool();
                            }
                        });
                    }else {
                        object.getString("message");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                new AlertDialog.Builder(AddProspectActivity.this).setTitle("Alert").setMessage("Unable to connect.Please Check that you are connected to the internet & try again")
                                        .setPositiveButton("OK",null).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        finish();
                                    }
                                }).show();
                            }
                        });
                    }
                }catch (JSONException e){ } catch (Exception e) {
                    e.printStackTrace();
                }

            }break;
            // Add-student response. insertedId must be an integer. Its string form is then sent to
            // registerStudent together with the stored device ID. A response without it shows the
            // connection alert.
            case 8:
            {
                // A reply that can't be parsed, or an insertedId that isn't numeric, throws a
                // JSONException that the empty catch below takes, so nothing is shown.
                try {
                    JSONObject object = new JSONObject(response);
                    receivedStudentID =object.has("insertedId") ? String.valueOf(object.getInt("insertedId")) : "";
                    if (receivedStudentID.length()>0)
                    {
                        // After registering, fillSchool runs again, which sends another details
                        // request for the fixed school through the current manager.
                        manager.registerStudent(Const.FIXSCHOOLNO,receivedStudentID, PreferenceSettings.getInstance(getBaseContext()).getDeviceID(),this);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fillSchool();
                            }
                        });

                    }else {
                        // The alert appears only when the reply has a message key; without one
                        // getString throws and the empty catch shows nothing.
                        object.getString("message");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                new AlertDialog.Builder(AddProspectActivity.this).setTitle("Alert").setMessage("Unable to connect.Please Check that you are connected to the internet & try again")
                                        .setPositiveButton("OK",null).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        finish();
                                    }
                                }).show();
                            }
                        });
                    }
                }catch (JSONException e){ } catch (Exception e) {
                    e.printStackTrace();
                }

            }break;
            // Registration result: status 1 looks for the student in the local table and adds a
            // row only when none exists; any other status shows a Register Failed alert.
            case 5:
            {
                try{
                    hideDialog();
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status")==1) {
                        MyDataBase db = new MyDataBase(getBaseContext());
                        db.open();
                        // The filter matches both student_id and school_id, so the same student id
                        // under another school counts as new.
                        Cursor c = db.fetch("student", 0, "student_id='" + receivedStudentID+"' AND school_id='"+Const.FIXSCHOOLNO+"'");
                        if (c.getCount() <= 0) {
                            // The first stored student becomes the selected one, saved as
                            // id:school; an existing selection is kept.
                            if (TextUtils.isEmpty(PreferenceSettings.getInstance(getBaseContext()).getSELECTEDStudent(""))) {
                                PreferenceSettings.getInstance(getBaseContext()).setSELECTEDStudent(receivedStudentID+":"+Const.FIXSCHOOLNO);
                            }
                            try{
                                // The full name is first and last name joined by one space; the
                                // middle name is not stored. If schoolJson is null the exception
                                // is caught, no row is written, and the flow still goes on to the
                                // navigation below.
                                String[] values = new String[]
                                        {
                                                Const.FIXSCHOOLNO,
                                                schoolJson.getInstituteName(),
                                                schoolJson.getInstituteLogo(),
                                                schoolJson.getInstituteEmail(),
                                                schoolJson.getInstitutePhone(),
                                                schoolJson.getInstituteAddress(),
                                                schoolJson.getInstituteCity(),
                                                schoolJson.getInstituteState(),
                                                receivedStudentID,
                                                parameters.get("fname") + " " + parameters.get("lname"),
                                                parameters.get("p_email"),
                                                parameters.get("p_contact"),
                                                "",
                                                parameters.get("dob"),
                                                parameters.get("gender"),
                                                "NA",
                                                parameters.get("grade_id"),
                                                parameters.get("course_id"),
                                                parameters.get("section_id")
                                        };
                                db.insert("student", 0, values);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }else {
                            // A matching row means the student is already stored; the alert
                            // finishes on OK or cancel, and the return skips the navigation below
                            // after closing the cursor and database.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(AddProspectActivity.this).setTitle("Already Added").setMessage("Same student already selected.")
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            finish();
                                        }
                                    }).show();
                                }
                            });
                            c.close();
                            db.close();
                            return;
                        }

                        c.close();
                        db.close();

                        // When opened with the extra, the activity sends the
                        // new_profile_added_action broadcast and closes; otherwise it starts
                        // SplashActivity and, on Lollipop and later, fades out over 500 ms before
                        // finishing.
                        if (getIntent().hasExtra("extra")){
                            sendBroadcast(new Intent("new_profile_added_action"));
                            finish();
                        }else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(AddProspectActivity.this, SplashActivity.class));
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
                    }else {
                        // The Register Failed alert finishes the activity on both OK and cancel.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                new AlertDialog.Builder(AddProspectActivity.this).setTitle("Register Failed").setMessage("Unable to register student.")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        finish();
                                    }
                                }).show();
                            }
                        });
                    }
                }catch (Exception e){
                    // Any exception here, from parsing or the database, ends in onError's
                    // connection alert.
                    onError(e.toString(), 0);
                }
            }break;
        }
    }

    /**
     * Dismisses progress and always shows the same connection alert, whatever errorStr and error
     * hold; OK only dismisses the alert, while cancelling it finishes the activity.
     */
    @Override
    public void onError(final String errorStr, final int error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideDialog();
                if (!errorStr.contains("UnknownHost") && errorStr.toLowerCase().contains("sockettimeout")){
                }
                new AlertDialog.Builder(AddProspectActivity.this).setTitle("Alert").setMessage("Unable to connect.Please Check that you are connected to the internet & try again")
                        .setPositiveButton("OK",null).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                }).show();
            }
        });
    }
}
