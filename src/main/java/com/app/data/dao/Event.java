/*
 * Holds one event, built either by Gson from server JSON or by EventTable through the
 * eight-argument constructor, which also derives the day and month display strings. As a
 * Const.RecordTypes of type 3 it supplies CardAdapter with its own card: getViewHolder inflates
 * list_item_event and onBindViewHolder fills it. It is also Parcelable, carrying a reduced set of
 * fields to a detail screen.
 */
package com.app.data.dao;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.adapters.CardAdapter;
import com.app.data.db.EventTable;
import com.app.utils.Const;
import com.beldetec.app.R;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * An event card. Gson fills it from the keys below, or EventTable through the constructor.
 */
public class Event implements Const.RecordTypes, Parcelable {

    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("description")
    public String description;
    @SerializedName("event_date")
    public String date;
    @SerializedName("end_date")
    public String endDate;
    @SerializedName("event_time")
    public String time;
    @SerializedName("location")
    public String location;
    @SerializedName("location_lat")
    public String location_lat;
    @SerializedName("location_lng")
    public String location_lng;
    @SerializedName("updated_on")
    public String updatedAT;
    @SerializedName("status")
    public String status;
    public String day, month;

    /**
     * The date must start with yyyy-MM-dd. day is the day of month without a leading zero, month
     * the full name.
     */
    public Event(String id, String title, String description, String date, String time, String location, String location_lat, String location_lng) throws ParseException {
        // endDate, updatedAT and status are not set here and stay null.
        this.id = id;
        this.title = title;
        this.description = description;
        this.date = date;
        this.time = time;
        this.location = location;
        this.location_lat = location_lat;
        this.location_lng = location_lng;
        // SimpleDateFormat is lenient by default, so an out-of-range part such as month 13 rolls
        // into the next year instead of throwing; only text that fails to parse throws
        // ParseException.
        Date d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
        // The pattern d drops the leading zero, so a day part of 05 gives "5"; MMMM uses the
        // default locale, so the month name follows the device language.
        day = new SimpleDateFormat("d").format(d);
        month = new SimpleDateFormat("MMMM").format(d);
    }

    @Override
    public int getType() {
        // CardAdapter uses this as the view type, so every Event shares one pool of recycled
        // cards.
        return 3;
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getDate() { return date; }
    public String getEndDate() { return endDate; }
    public String getTime() { return time; }
    public String getLocation() { return location; }
    public String getLocation_lat() { return location_lat; }
    public String getLocation_lng() { return location_lng; }
    public String getUpdatedAT() { return updatedAT; }
    public String getStatus() { return status; }

    /**
     * Reads stored rows, not the network.
     */
    public static ArrayList<Event> parse(Context context) {
        return new EventTable(context).getEventList();
    }

    public static class EventViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_day, txt_month, txt_title, txt_time, txt_venue;

        public EventViewHolder(View itemView) {
            super(itemView);
            txt_day = (TextView) itemView.findViewById(R.id.txt_day);
            txt_month = (TextView) itemView.findViewById(R.id.txt_month);
            txt_title = (TextView) itemView.findViewById(R.id.txt_title);
            txt_time = (TextView) itemView.findViewById(R.id.txt_time);
            txt_venue = (TextView) itemView.findViewById(R.id.txt_venue);
        }
    }

    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType, LayoutInflater inflator, Activity a) {
        // The card is not attached to parent; RecyclerView attaches it itself.
        return new EventViewHolder(inflator.inflate(R.layout.list_item_event, parent, false));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder h, int p, Activity a) {
        // A holder of another kind is left untouched.
        if (h instanceof EventViewHolder) {
            EventViewHolder holder = (EventViewHolder) h;
            // formatDayStr wraps day and its ordinal suffix in HTML tags, and Html.fromHtml turns
            // them into styled text.
            holder.txt_day.setText(Html.fromHtml(CardAdapter.formatDayStr(day)));
            holder.txt_month.setText(month.toUpperCase());
            holder.txt_title.setText(title);
            holder.txt_time.setText(time);
            // an empty venue hides its line
            holder.txt_venue.setText(location);
            // Both null and empty count as no venue. The visibility is set on every bind, since a
            // recycled card may have hidden the line for an earlier event.
            holder.txt_venue.setVisibility(location == null || location.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match Event(Parcel). Only what EventDetailsFragment reads is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id, date, endDate, updatedAT and status are not written, so the copy read back has them
        // null.
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(time);
        dest.writeString(location);
        dest.writeString(location_lat);
        dest.writeString(location_lng);
        dest.writeString(day);
        dest.writeString(month);
    }

    public Event(Parcel in) {
        title = in.readString();
        description = in.readString();
        time = in.readString();
        location = in.readString();
        location_lat = in.readString();
        location_lng = in.readString();
        day = in.readString();
        month = in.readString();
    }

    /**
     * Android reads Event instances back from a Parcel through this static field.
     */
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
