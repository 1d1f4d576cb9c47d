package com.beldetec.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.app.adapters.CardAdapter;
import com.app.data.dao.Appointment;
import com.app.network.UpdateStudentData;
import com.app.network.base.HTTPManager;

import java.util.ArrayList;

/**
 * The appointment history with the principal, and the way to book a new one. A booking that
 * CreateAppointmentActivity reports as RESULT_OK refetches the history and reloads the list.
 */
public class AppointmentsActivity extends AppCompatActivity {

    static final int REQUEST_CREATE_APPOINTMENT = 1;
    RecyclerView rView;
    ArrayList<Object> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointments);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.appointments);

        rView = (RecyclerView) findViewById(R.id.list);
        rView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.btn_create_appointment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(AppointmentsActivity.this, CreateAppointmentActivity.class), REQUEST_CREATE_APPOINTMENT);
            }
        });
        new loadList(false).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE_APPOINTMENT && resultCode == RESULT_OK) {
            new loadList(true).execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the cached history file; with fetch set it first refreshes that file from the server.
     */
    class loadList extends AsyncTask<Void, Void, Void> {
        boolean fetch;

        loadList(boolean fetch) {
            this.fetch = fetch;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            list = new ArrayList<Object>();
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (fetch) {
                UpdateStudentData.fetchAppointments(getBaseContext(), new HTTPManager(getBaseContext()), BeldetecApplication.selectedStudentDetails);
            }
            list.addAll(Appointment.parse(getBaseContext()));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            rView.setAdapter(new CardAdapter(AppointmentsActivity.this, list, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            }));
        }
    }
}
