/*
 * Collects a subject, description and date for an absence note and checks that none is empty. It
 * then posts them, with the selected student's school and student ids, through HTTPManager,
 * passing the activity itself as the listener. The date field opens a picker that starts at today
 * on first use and at the last chosen day after that, and writes the choice back as year-month-day
 * text. The reply arrives in onSuccess or onError: a status of 1 shows a toast, broadcasts a
 * data-updated intent and closes the form, while any other status shows a dialog and leaves the
 * form open. The progress dialog pd is created just before the post and dismissed by whichever
 * callback runs.
 */
package com.beldetec.app;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.network.base.BaseResponseListner;
import com.app.network.base.HTTPManager;
import com.app.utils.Const;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form that posts an absence note for the student held in
 * BeldetecApplication.selectedStudentDetails; the activity is itself the listener for that post.
 */
public class CreateAbsenseNoteActivity extends AppCompatActivity implements BaseResponseListner {
    private ActionBar actionBar;
    /**
     * The month is kept 1-based for the text and turned back to 0-based when handed to the picker;
     * a year of 0 means no date has been picked yet.
     */
    private int mMonth, mDays, mYear;
    private CharSequence mTitle;
    HTTPManager manager;
    ProgressDialog pd;
/**
 * Filled from the intent extra "type" in onCreate, and stays 3 when the extra is absent.
 */
int type=3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is added, so this comes ahead of
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_absense_note);
        mTitle = getTitle();
        type=getIntent().getIntExtra("type",3);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setTitle("CREATE ABSENSE NOTE");

        findViewById(R.id.txt_select_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Only the first open starts from today; later opens keep the fields written by
                // onDateSet, so the picker reopens on the previous choice.
                if (mYear == 0) {
                    final Calendar c = Calendar.getInstance();
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH) + 1;
                    mDays = c.get(Calendar.DAY_OF_MONTH);
                }
                // The picker takes a 0-based month, which is why it is constructed with mMonth -
                // 1.
                final DatePickerDialog dpd = new DatePickerDialog(CreateAbsenseNoteActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view1, int year, int monthOfYear, int dayOfMonth) {
                        mDays = dayOfMonth;
                        // Picker months run 0 to 11, so monthOfYear 2 becomes 3 and is padded to
                        // "03", just as a day of 7 becomes "07".
                        mMonth = monthOfYear + 1;
                        mYear = year;
                        ((TextView) view).setText(year + "-" + (mMonth > 9 ? mMonth : ("0" + mMonth)) + "-" + (dayOfMonth > 9 ? dayOfMonth : ("0" + dayOfMonth)));

                    }
                }, mYear, mMonth - 1, mDays);

                dpd.show();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String subject = ((EditText) findViewById(R.id.edt_subject)).getText().toString();
                String desc = ((EditText) findViewById(R.id.edt_desc)).getText().toString();
                String date = ((TextView) findViewById(R.id.txt_select_date)).getText().toString();
                // Counts empty fields. Every field is checked before deciding, each empty one gets
                // an error marker, and a filled one has an earlier marker cleared with
                // setError(null).
                int error = 0;
                if (TextUtils.isEmpty(subject)) {
                    ((EditText) findViewById(R.id.edt_subject)).setError("Add Subject");
                    error++;
                }else
                {
                    ((EditText) findViewById(R.id.edt_subject)).setError(null);

                }
                if (TextUtils.isEmpty(desc)) {
                    ((EditText) findViewById(R.id.edt_desc)).setError("Add Subject");
                    error++;
                }else
                {
                    ((EditText) findViewById(R.id.edt_desc)).setError(null);

                }
                // The date is read from the label text, so it stays empty until a date has been
                // picked.
                if (TextUtils.isEmpty(date)) {
                    ((TextView) findViewById(R.id.txt_select_date)).setError("Select Date");
                    error++;
                }else
                {
                    ((TextView) findViewById(R.id.txt_select_date)).setError(null);

                }
                if(error==0)
                {
                    // pd is created before the request because both callbacks dismiss it.
                    pd=ProgressDialog.show(CreateAbsenseNoteActivity.this, "", "Posting...");
                    manager=new HTTPManager(getBaseContext());
                    // Reads the ids from BeldetecApplication.selectedStudentDetails and sends the
                    // date as the padded text shown in the field.
                    manager.postAbsenseNote(BeldetecApplication.selectedStudentDetails.school_id, BeldetecApplication.selectedStudentDetails.student_id, date, subject, desc, CreateAbsenseNoteActivity.this);
                }
            }
        });
    }


    /**
     * Closes the form without posting; the toolbar's up arrow also ends up here through
     * onOptionsItemSelected.
     */
    public void onBackPressed() {


            finish();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onSuccess(int reqCode, String response) {
        try {
            final JSONObject object = new JSONObject(response);
            // Only a status of exactly 1 counts as success; a reply with no status throws and is
            // handled by the catch below.
            if (object.getInt("status") == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String msg = "Posted successfully";
                        try {
                            // Prefers the server's "message", then "response", over the default
                            // toast text.
                            if (object.has("message"))
                                msg = object.getString("message");
                            else if (object.has("response"))
                                msg = object.getString("response");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Toast.makeText(CreateAbsenseNoteActivity.this, msg, Toast.LENGTH_LONG).show();
                        // Sends Const.ACTION_DATA_UPDATED with type 9 so that receivers registered
                        // for that action can refresh.
                        Intent i=new Intent(Const.ACTION_DATA_UPDATED);
                        i.putExtra("type",9);
                        sendBroadcast(i);

                    }
                });
                // Closes the form once the toast is queued; the other branch leaves it open so the
                // user can edit and resend.
                finish();
            } else {
                String msg = "Failed";
                if (object.has("message"))
                    msg = object.getString("message");
                else if (object.has("response"))
                    msg = object.getString("response");
                // Copied into a final local so that the anonymous Runnable can capture it.
                final String finalMessage = msg;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(CreateAbsenseNoteActivity.this)
                                .setTitle("Unable to post")
                                .setMessage(finalMessage)
                                .setPositiveButton("OK", null)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {

                                    }
                                })
                                .show();
                    }
                });


            }
        } catch (Exception e) {
            // Error code 0 marks a failure inside this method; onError then closes the form
            // whether the dialog is confirmed or cancelled.
            onError(e.toString(), 0);
        }
        // A response that fails to parse skips both branches and shows the failure dialog.
        pd.dismiss();
    }

    @Override
    public void onError(final String errorStr, int error) {
        // UI work, including dismissing pd, is posted to the UI thread because this callback can
        // come from outside it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pd.dismiss();
                String error = errorStr;
                // Host lookup failures and socket timeouts, matched by substring in the error
                // text, are shown as a lost connection; any other text is shown as given.
                if (errorStr.contains("UnknownHost") || errorStr.toLowerCase().contains("sockettimeout"))
                    error = "No Internet connection";
                new AlertDialog.Builder(CreateAbsenseNoteActivity.this)
                        .setTitle("Failed")
                        .setMessage(error)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Confirming and cancelling both close the activity, unlike the
                                // failure-status dialog in onSuccess, which keeps the form open.
                                finish();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                finish();
                            }
                        })
                        .show();
            }
        });
    }

}
