/*
 * Builds an appointment request for the selected student from a subject, description, date and one
 * of four fixed afternoon time slots. Picking a date queries that school's appointments for the
 * day. Slots whose app_time matches a booking are marked occupied on the ColorBar and removed, and
 * updatetimeSlots shows the free ones, held in slots_values, in the spinner. Submitting uses the
 * spinner position as an index into slots_values, checks the text fields, and posts everything as
 * URL path segments through HTTPManager.queryPost. Each request has its own anonymous listener
 * with request code -1, and the shared ProgressDialog pd is shown before each request and
 * dismissed in that request's callbacks.
 */
package com.beldetec.app;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.network.base.BaseResponseListner;
import com.app.network.base.HTTPManager;
import com.app.network.base.NetworkConfig;
import com.widget.ColorBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BaseResponseListner itself, but both requests in onCreate pass their own anonymous
 * listeners instead of this.
 */
public class CreateAppointmentActivity extends AppCompatActivity implements  BaseResponseListner {
    private ActionBar actionBar;
    private int mMonth, mDays, mYear;
    private CharSequence mTitle;
    private Spinner spnTimeSlots;
    private HTTPManager manager;
    private ProgressDialog pd;
    /**
     * The full slot list in display order. Its length sets the size of the colour array, and a
     * slot counts as booked only when the server's app_time equals its text exactly, e.g. "2:30
     * pm".
     */
    final String[] slot_values_final = new String[]{"2:00 pm", "2:30 pm", "3:00 pm",  "3:30 pm"};
    /**
     * Starts empty, so submit is refused until a date query fills it. After that it holds only the
     * free slots in slot_values_final order, and its indexes match the spinner positions.
     */
    String[] slots_values = new String[]{};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_appointment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setTitle("CREATE APPOINTMENT");
        // One manager serves both the availability query and the submit post. The labels below
        // show the first and last fixed slots upper-cased, "2:00 PM" and "3:30 PM".
        manager=new HTTPManager(getApplicationContext());

        ((TextView)findViewById(R.id.txt_fromTime)).setText(slot_values_final[0].toUpperCase());
        ((TextView)findViewById(R.id.txt_toTime)).setText(slot_values_final[slot_values_final.length-1].toUpperCase());
        findViewById(R.id.txt_select_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // On first open the picker starts at today; after that it starts at the last date
                // chosen.
                if (mYear == 0) {
                    final Calendar c = Calendar.getInstance();
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH) + 1;
                    mDays = c.get(Calendar.DAY_OF_MONTH);
                }
                final DatePickerDialog dpd = new DatePickerDialog(CreateAppointmentActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view1, int year, int monthOfYear, int dayOfMonth) {
                        mDays = dayOfMonth;
                        mMonth = monthOfYear + 1;
                        mYear = year;
                        // Zero-pads month and day, so monthOfYear 0 and day 5 give "-01-05" after
                        // the year; the same text goes into the field and into the query URL.
                        String date=year + "-" + (mMonth > 9 ? mMonth : ("0" + mMonth)) + "-" + (dayOfMonth > 9 ? dayOfMonth : ("0" + dayOfMonth));
                        ((TextView) view).setText(date);
                        // pd is reused here and is replaced again if the user submits later.
                        pd=ProgressDialog.show(CreateAppointmentActivity.this, "" , "Please wait");
                        // Fetches the school's appointments for the chosen date with request code
                        // -1, the only case the switch below handles.
                        manager.queryPost(-1, NetworkConfig.URL+"appointment/getTodayAppointment/" +  BeldetecApplication.selectedStudentDetails.school_id + "/" + date, new BaseResponseListner() {
                            @Override
                            public void onSuccess(int reqCode, String response) {
                                Log.e("Response" , "" + response);
                                pd.dismiss();
                                switch (reqCode){
                                case -1:
                                    // One colour per fixed slot, all starting as COLOR_NONE, so a
                                    // day with no bookings shows every bar as free.
                                    final int[] slotcolor=new int[slot_values_final.length] ;
                                    Arrays.fill(slotcolor,ColorBar.COLOR_NONE);
                                    ArrayList<String> slots=new ArrayList<String>();
                                    for(int i=0;i<slot_values_final.length;i++)
                                    {
                                        slots.add(slot_values_final[i]);
                                    }
                                    try {
                                        JSONObject obj=new JSONObject(response);
                                        // When "response" is not an array, marking is skipped and
                                        // all four slots stay free; a reply with no "response" key
                                        // throws and goes to the catch.
                                        if(obj.get("response") instanceof JSONArray)
                                        {
                                            // Mark booked slots and drop them from the selectable ones
                                            JSONArray arr=obj.getJSONArray("response");
                                            ArrayList<String> trash=new ArrayList<String>();
                                            for(int i=0;i<arr.length();i++)
                                            {
                                                // A booking colours a slot only if it matches one
                                                // still listed. Because nothing is removed until
                                                // after the loop, the index from slots also indexes
                                                // slotcolor: bookings "2:30 pm" and "3:30 pm" colour
                                                // indexes 1 and 3 and leave "2:00 pm" and "3:00 pm".
                                                if(slots.contains(arr.getJSONObject(i).getString("app_time")))
                                                {
                                                    int index=slots.indexOf(arr.getJSONObject(i).getString("app_time"));
                                                    slotcolor[index]=ColorBar.COLOR_OCCUPIED;
                                                    trash.add(slots.get(index));
                                                }
                                            }

                                            // Removing in one step after the loop is what keeps
                                            // the indexes aligned during it.
                                            slots.removeAll(trash);
                                            // When every slot is booked, the date is cleared and
                                            // break leaves the switch before slots_values or the
                                            // spinner are touched, so both keep what the previous
                                            // query set.
                                            if(slots.size()==0)
                                            {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(CreateAppointmentActivity.this, "All appointments are full for this date", Toast.LENGTH_LONG).show();
                                                        ((TextView) findViewById(R.id.txt_select_date)).setText("");
                                                    }
                                                });
                                                break;
                                            }
                                        }

                                        // An array sized to the list lets toArray fill it in
                                        // place.
                                        slots_values=new String[slots.size()];
                                        slots_values=slots.toArray(slots_values);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((ColorBar) findViewById(R.id.colorbar)).updateBars(slotcolor);
                                            }
                                        });

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // Inside this anonymous listener, onError resolves to its
                                        // own method below, which dismisses pd and clears the
                                        // date. Execution then still reaches updatetimeSlots with
                                        // slots_values as it was before this reply.
                                        onError(e.getMessage(), -1);
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Posted to the UI thread, like the other view updates
                                            // in this callback.
                                            updatetimeSlots();
                                        }
                                    });
                                    break;
                                }
                            }

                            @Override
                            public void onError(String errorStr, int error) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Clearing the date makes submit's date check fail until a
                                        // later query succeeds.
                                        pd.dismiss();
                                    Toast.makeText(CreateAppointmentActivity.this,"Unable to get appointment list. Try again", Toast.LENGTH_LONG).show();
                                        ((TextView) findViewById(R.id.txt_select_date)).setText("");
                                    }
                                });
                            }
                        });

                    }
                }, mYear, mMonth - 1, mDays);
                // The background drawable is applied only on API levels above Lollipop.
                dpd.setInverseBackgroundForced(true);
                if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP) {
                    dpd.getWindow().setBackgroundDrawableResource(R.drawable.button_background);
                }
                dpd.show();
            }
        });
        spnTimeSlots=((Spinner)findViewById(R.id.spn_timeslots));

        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String desc = ((EditText) findViewById(R.id.edt_desc)).getText().toString();
                String sub = ((EditText) findViewById(R.id.edt_subject)).getText().toString();
                String date = ((TextView) findViewById(R.id.txt_select_date)).getText().toString();
                int error=0;
                // Submit goes ahead only after a query has produced at least one free slot;
                // otherwise the error is shown on the date field.
                if(slots_values!=null&&slots_values.length>0){
                    // Spinner positions line up with slots_values because the adapter is built
                    // straight from that array.
                    final String time=slots_values[spnTimeSlots.getSelectedItemPosition()];

                    if(TextUtils.isEmpty(desc))
                    {
                        ((EditText) findViewById(R.id.edt_desc)).setError("Please add sescription");
                        error++;
                    }

                    if(TextUtils.isEmpty(sub))
                    {
                        ((EditText) findViewById(R.id.edt_subject)).setError("Please add Subject");
                        error++;
                    }
                    if(TextUtils.isEmpty(date)){
                        ((TextView) findViewById(R.id.txt_select_date)).setError("Please select date & timeslot");
                        error++;
                    }
                    if(error==0){
                        pd=ProgressDialog.show(CreateAppointmentActivity.this, "" , "Please wait");
                        // Path order is date, time, subject, description, student id, school id.
                        // Time, subject and description go through Uri.encode so that characters
                        // such as the space in "2:00 pm" or a slash stay inside their segment; the
                        // date and ids are inserted as they are.
                        manager.queryPost(-1, NetworkConfig.URL+"appointment/addAppointment/" +  date + "/" +  Uri.encode(time) +"/" + Uri.encode(sub) +"/" + Uri.encode(desc) + "/" + BeldetecApplication.selectedStudentDetails.student_id + "/" + BeldetecApplication.selectedStudentDetails.school_id, new BaseResponseListner() {
                            @Override
                            public void onSuccess(int reqCode, String response) {
                                pd.dismiss();
                                switch (reqCode){
                                    case -1:
                                        try {
                                            JSONObject object=new JSONObject(response);
                                            // Status 1 returns RESULT_OK to the caller and closes
                                            // the form; any other status shows the server's text
                                            // and keeps the form open for another try.
                                            if (object.getInt("status") == 1) {
                                               setResult(RESULT_OK);
                                                finish();
                                            } else {
                                                String msg = "Failed";
                                                if(object.has("message"))
                                                    msg = object.getString("message");
                                                else if(object.has("response"))
                                                    msg = object.getString("response");
                                                final String finalMessage = msg;
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        new AlertDialog.Builder(CreateAppointmentActivity.this)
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
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // Calls this listener's own onError, which shows a
                                            // Failed dialog and closes the activity whether it is
                                            // confirmed or cancelled.
                                            onError(e.getMessage(), -1);
                                        }
                                        break;
                                }
                            }

                            @Override
                            public void onError(final String errorStr, int error) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pd.dismiss();
                                        String error = errorStr;
                                        // Unknown-host and socket-timeout errors, matched as
                                        // substrings, are reworded as a lost connection; other
                                        // messages are shown unchanged.
                                        if (errorStr.contains("UnknownHost") || errorStr.toLowerCase().contains("sockettimeout"))
                                            error = "No Internet connection";
                                        new AlertDialog.Builder(CreateAppointmentActivity.this)
                                                .setTitle("Failed")
                                                .setMessage(error)
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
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
                        });
                    }
                }else
                {
                    ((TextView) findViewById(R.id.txt_select_date)).setError("Please select date & timeslot ");
                    error++;
                }
            }
        });

    }
/**
 * Replaces the spinner's adapter with one backed by the current slots_values and selects position
 * 0. It has to run on the UI thread after slots_values is set, because submit indexes that array
 * by spinner position.
 */
public void updatetimeSlots()
{
    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, slots_values);
    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spnTimeSlots.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        ((TextView) adapterView.getChildAt(0)).setTextColor(Color.BLACK);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
});
    spnTimeSlots.setSelection(0);
    spnTimeSlots.setAdapter(dataAdapter);


}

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

    /**
     * The activity's own listener callback follows the same pattern: a toast and finish on status
     * 1, and a dialog that keeps the form open otherwise; any exception is caught and dropped.
     */
    @Override
    public void onSuccess(int reqCode, String response) {
            try {
                final JSONObject object=new JSONObject(response);
            if (object.getInt("status") == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CreateAppointmentActivity.this, "Posted successfully." , Toast.LENGTH_LONG).show();
                    }
                });
                    finish();


            } else {
                String msg = "Failed";
                if(object.has("message"))
                    msg = object.getString("message");
                else if(object.has("response"))
                    msg = object.getString("response");
                final String finalMessage = msg;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(CreateAppointmentActivity.this)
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
            }

    }

    /**
     * Unlike the anonymous listeners, this one does not touch pd; the activity closes whether the
     * dialog is confirmed or cancelled.
     */
    @Override
    public void onError(final String errorStr, int error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String error = errorStr;
                if (errorStr.contains("UnknownHost") || errorStr.toLowerCase().contains("sockettimeout"))
                    error = "No Internet connection";
                new AlertDialog.Builder(CreateAppointmentActivity.this)
                        .setTitle("Failed")
                        .setMessage(error)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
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
