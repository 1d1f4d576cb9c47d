/*
 * Turns saved appointment history into display records and binds them to a list row. parse reads a
 * private file whole, takes its "response" array and builds one Appointment per entry from
 * app_title, app_desc, app_date, app_time and status, skipping entries that fail. The constructor
 * maps the status to a colour and breaks the date into day, weekday, month and year strings.
 * onBindViewHolder later maps that colour back to a status label, so the colour is the only record
 * of status. getViewHolder inflates the row layout whose views AppointmentViewHolder looks up.
 */
package com.app.data.dao;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.adapters.CardAdapter;
import com.app.utils.Const;
import com.beldetec.app.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Appointment implements Const.RecordTypes {

    /**
     * ARGB colours that also serve as case labels in onBindViewHolder, so they must stay distinct
     * compile-time constants.
     */
    public static final int color_APPROVED = 0xFF00FF00;
    public static final int color_REJECTED = 0xFFFF0000;
    public static final int color_PENDING = 0xFFFFFF00;

    public String title;
    public String desc;
    public int color;
    public String dayString;
    public String date;
    public String month;
    public String timeFrom;
    public String year;
    /**
     * Month as a number, so a month field of 03 gives 3.
     */
    public int monthCompare;


    @Override
    public int getType() {
        return 12;
    }

    public Appointment(String titile, String desc, String date, String time, String status) throws Exception {
        title = titile;
        this.desc = desc;
        // Status matching ignores case. "Pending" gives yellow and "approved" gives green. Any
        // other text gives red, including null, because equalsIgnoreCase(null) returns false.
        if ("Pending".equalsIgnoreCase(status)) {
            color = color_PENDING;
        } else if ("Approved".equalsIgnoreCase(status)) {
            color = color_APPROVED;
        } else {
            color = color_REJECTED;
        }
        timeFrom = time;
        SimpleDateFormat datef = new SimpleDateFormat("yyyy-MM-dd");
        Date d = datef.parse(date);
        SimpleDateFormat dd = new SimpleDateFormat("dd");
        this.date = dd.format(d);
        SimpleDateFormat ddd = new SimpleDateFormat("EEEE");
        // EEEE gives the full weekday name in the default locale, upper-cased here. The MMM
        // pattern below gives the abbreviated month name.
        dayString = ddd.format(d).toUpperCase();
        SimpleDateFormat m = new SimpleDateFormat("MMM");
        month = m.format(d);
        SimpleDateFormat m1 = new SimpleDateFormat("MM");
        monthCompare = Integer.parseInt(m1.format(d));
        SimpleDateFormat y = new SimpleDateFormat("yyyy");
        year = y.format(d);

        // The approved colour is swapped after the mapping, so once construction ends color never
        // equals color_APPROVED itself. onBindViewHolder maps it back to the approved label.
        if (color == color_APPROVED) {
            color = Color.parseColor("#32CD32");
        }
    }

    public static ArrayList<Appointment> parse(Context context) {
        ArrayList<Appointment> appointments = new ArrayList<Appointment>();
        BufferedReader reader = null;
        try {
            InputStream is = context.openFileInput("appointment-history");
            reader = new BufferedReader(new InputStreamReader(is));
            String json = "";
            char[] buff = new char[100];
            // Reads up to 100 characters at a time until read returns -1. The whole text is needed
            // before it is handed to JSONObject.
            for (int len = reader.read(buff); len > 0; len = reader.read(buff)) {
                json = json + new String(buff, 0, len);
            }
            JSONArray array = (new JSONObject(json)).getJSONArray("response");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.get(i);
                // A missing key or an unparsable date drops only this appointment. The outer catch
                // returns whatever was collected, which is empty if the file is missing.
                try {
                    Appointment appointment = new Appointment(	obj.getString("app_title"),
                            obj.getString("app_desc"),
                            obj.getString("app_date"),
                            obj.getString("app_time"),
                            obj.getString("status"));
                    appointments.add(appointment);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        } finally {
            // close sits in finally so the file is released even when parsing fails. reader is
            // still null if openFileInput threw.
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
            }
        }

        return appointments;
    }

    public static class AppointmentViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_day;
        public TextView txt_time;
        public TextView txt_title;
        public TextView txt_desc;
        public View colorbar;
        public TextView txt_status;

        public void reset() {
            txt_day.setText("");
            txt_time.setText("");
            // These placeholder texts are always overwritten by onBindViewHolder. txt_status is
            // not reset here and is set during binding.
            txt_title.setText("Test appointment");
            txt_desc.setText("Test appointment Description");
        }

        public AppointmentViewHolder(View itemView) {
            super(itemView);
            txt_day = (TextView) itemView.findViewById(R.id.txt_day);
            txt_time = (TextView) itemView.findViewById(R.id.txt_time);
            txt_title = (TextView) itemView.findViewById(R.id.txt_title);
            txt_desc = (TextView) itemView.findViewById(R.id.txt_description);
            colorbar = (View) itemView.findViewById(R.id.colorbar);
            txt_status = (TextView) itemView.findViewById(R.id.txt_approved_status);
        }
    }

    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType, LayoutInflater inflator, Activity a) {
        View itemView = inflator.inflate(R.layout.list_item_appointment, parent, false);
        return new AppointmentViewHolder(itemView);
    }


    /**
     * Holders of any other type are ignored, so a caller may pass any holder.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder h, int p, Activity activity) {
        if(h instanceof AppointmentViewHolder) {
            AppointmentViewHolder holder = (AppointmentViewHolder) h;
            holder.reset();
            // Joins the upper-case weekday, the day run through CardAdapter.formatDayStr, and the
            // upper-case short month with spaces, then interprets the result as HTML.
            holder.txt_day.setText(Html.fromHtml(dayString + " " + CardAdapter.formatDayStr(date) + " " + month.toUpperCase()));
            holder.txt_time.setText(timeFrom);
            // Concatenating with "" makes a null title show as the text null instead of throwing.
            holder.txt_title.setText("" + title);
            holder.txt_desc.setText("" + desc);
            holder.colorbar.setBackgroundColor(color);
            holder.txt_status.setBackgroundColor(color);
            // approved appointments are shown in a lighter green than color_APPROVED
            switch (color == Color.parseColor("#32CD32") ? color_APPROVED : color) {
                case color_APPROVED:
                    holder.txt_status.setText("APPROVED");
                    break;
                case color_REJECTED:
                    holder.txt_status.setText("REJECTED");
                    break;
                case color_PENDING:
                    holder.txt_status.setText("PENDING");
                    break;
                // Every colour the constructor assigns matches one of the cases above, so default
                // is reached only if color is changed afterwards.
                default:
                    break;
            }
        }
    }
}
