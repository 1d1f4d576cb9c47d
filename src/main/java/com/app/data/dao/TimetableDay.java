/*
 * Holds one timetable day and draws it as a card in a RecyclerView list. getViewHolder inflates
 * the day layout, and onBindViewHolder fills in the day name and the comma-joined subjects and
 * colours the card from CardAdapter's palettes. Stored days come from TimeTableTable through
 * parse. The parcel form carries only day and subjects, so id, status, updated-at and p1 to p12
 * are not restored from a parcel.
 */
package com.app.data.dao;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.adapters.CardAdapter;
import com.app.data.db.TimeTableTable;
import com.app.utils.Const;
import com.beldetec.app.R;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One day of the timetable with up to twelve periods. Gson fills p1 to p12; the constructor keeps
 * the non-empty periods, in order, in subjects.
 */
public class TimetableDay implements Const.RecordTypes, Parcelable {

    @SerializedName("id")
    public String id;
    @SerializedName("day")
    public String day;
    @SerializedName("updated_on")
    public String updatedAT;
    @SerializedName("status")
    public String status;
    @SerializedName("p1") public String p1;
    @SerializedName("p2") public String p2;
    @SerializedName("p3") public String p3;
    @SerializedName("p4") public String p4;
    @SerializedName("p5") public String p5;
    @SerializedName("p6") public String p6;
    @SerializedName("p7") public String p7;
    @SerializedName("p8") public String p8;
    @SerializedName("p9") public String p9;
    @SerializedName("p10") public String p10;
    @SerializedName("p11") public String p11;
    @SerializedName("p12") public String p12;
    /**
     * Each instance starts with an empty list, which both constructors rely on: the array
     * constructor appends to it and the parcel constructor reads into it.
     */
    public ArrayList<String> subjects = new ArrayList<String>();

    public TimetableDay(String day, String[] periods) {
        this.day = day;
        for (String s : periods) {
            // TextUtils.isEmpty skips both null and "", so {"Maths", "", null, "Art"} gives
            // subjects ["Maths", "Art"]; the p1 to p12 fields are left unset by this constructor.
            if (!TextUtils.isEmpty(s)) subjects.add(s);
        }
    }

    @Override
    public int getType() {
        // The fixed card kind this record reports through Const.RecordTypes.
        return 4;
    }

    public String getId() { return id; }
    public String getDay() { return day; }
    public String getUpdatedAT() { return updatedAT; }
    public String getStatus() { return status; }
    public String getP1() { return p1; }
    public String getP2() { return p2; }
    public String getP3() { return p3; }
    public String getP4() { return p4; }
    public String getP5() { return p5; }
    public String getP6() { return p6; }
    public String getP7() { return p7; }
    public String getP8() { return p8; }
    public String getP9() { return p9; }
    public String getP10() { return p10; }
    public String getP11() { return p11; }
    public String getP12() { return p12; }

    public static ArrayList<TimetableDay> parse(Context context) {
        return new TimeTableTable(context).getList();
    }

    public static class TimetableDayViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_day, txt_subjects;

        public TimetableDayViewHolder(View itemView) {
            super(itemView);
            txt_day = (TextView) itemView.findViewById(R.id.txt_day);
            txt_subjects = (TextView) itemView.findViewById(R.id.txt_subjects);
        }
    }

    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType, LayoutInflater inflator, Activity a) {
        return new TimetableDayViewHolder(inflator.inflate(R.layout.list_item_timetable_day, parent, false));
    }

    /**
     * The card takes the first colour of its day's palette (the first palette for an unknown day).
     */
    public void onBindViewHolder(RecyclerView.ViewHolder h, int p, Activity a) {
        if (h instanceof TimetableDayViewHolder) {
            TimetableDayViewHolder holder = (TimetableDayViewHolder) h;
            // day must be non-null here, or toUpperCase throws.
            holder.txt_day.setText(day.toUpperCase());
            holder.txt_subjects.setText(TextUtils.join(", ", subjects));
            // Stays 0 when no entry of CardAdapter.days matches, which selects the first palette.
            int colorIndex = 0;
            for (int i = 0; i < CardAdapter.days.length; i++) {
                // The match ignores case, and the last matching index wins: "tuesday" against a
                // days entry "Tuesday" at index 1 selects palette row 1, and its first colour code
                // is prefixed with "#" for Color.parseColor.
                if (day.equalsIgnoreCase(CardAdapter.days[i])) colorIndex = i;
            }
            ((CardView) holder.itemView).setCardBackgroundColor(Color.parseColor("#" + CardAdapter.colorCodes[colorIndex][0]));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes day, then subjects; the parcel constructor must read them back in this same
        // order.
        dest.writeString(day);
        dest.writeStringList(subjects);
    }

    public TimetableDay(Parcel in) {
        day = in.readString();
        // readStringList appends into the existing list, which the field initializer has already
        // created before this constructor body runs.
        in.readStringList(subjects);
    }

    /**
     * Android's Parcelable machinery finds this field by name to rebuild instances; newArray
     * supplies typed arrays.
     */
    public static final Parcelable.Creator<TimetableDay> CREATOR = new Parcelable.Creator<TimetableDay>() {
        @Override
        public TimetableDay createFromParcel(Parcel in) {
            return new TimetableDay(in);
        }

        @Override
        public TimetableDay[] newArray(int size) {
            return new TimetableDay[size];
        }
    };
}
