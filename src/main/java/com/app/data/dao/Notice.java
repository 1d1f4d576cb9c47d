/*
 * Holds one notice, filled by Gson from server JSON or by NoticeTable through the three-argument
 * constructor, which derives the day and month display strings from the date. As record type 11 it
 * gives CardAdapter a dated card through NoticeViewHolder, which NewsLetter cards reuse through
 * bind. It is Parcelable, keeping title, description, day and month for a detail screen.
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
import com.app.data.db.NoticeTable;
import com.app.utils.Const;
import com.beldetec.app.R;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * A notice card. Gson fills it from the keys below, or NoticeTable through the constructor.
 */
public class Notice implements Const.RecordTypes, Parcelable {

    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("description")
    public String description;
    @SerializedName("notice_date")
    public String notice_date;
    @SerializedName("end_date")
    public String endDate;
    @SerializedName("updated_on")
    public String updatedAT;
    @SerializedName("status")
    public String status;
    /**
     * Display fields; the constructors set them, from the date or from a Parcel.
     */
    public String day, month;

    /**
     * The date must be yyyy-MM-dd. day is the day of month without a leading zero, month the
     * full name.
     */
    public Notice(String title, String description, String date) throws ParseException {
        // id, endDate, updatedAT and status stay null here.
        this.title = title;
        this.description = description;
        this.notice_date = date;
        // The parser is lenient by default, so an out-of-range part rolls over rather than
        // throwing; text that does not parse throws ParseException to the caller.
        Date d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
        day = new SimpleDateFormat("d").format(d);
        // MMMM gives the month name in the default locale; it is uppercased only when bound.
        month = new SimpleDateFormat("MMMM").format(d);
    }

    @Override
    public int getType() {
        // CardAdapter groups Notice cards by this view type.
        return 11;
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getNotice_date() { return notice_date; }
    public String getEndDate() { return endDate; }
    public String getUpdatedAT() { return updatedAT; }
    public String getStatus() { return status; }

    public static ArrayList<Notice> parse(Context context) {
        return new NoticeTable(context).getNoticeList();
    }

    /**
     * A dated card: day, month, title and text. NewsLetter cards use it too.
     */
    public static class NoticeViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_day, txt_month, txt_title, txt_description;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            txt_day = (TextView) itemView.findViewById(R.id.txt_day);
            txt_month = (TextView) itemView.findViewById(R.id.txt_month);
            txt_title = (TextView) itemView.findViewById(R.id.txt_title);
            txt_description = (TextView) itemView.findViewById(R.id.txt_description);
        }

        /**
         * Notice and NewsLetter both call this, so the two cards fill the same way. month must be
         * non-null for toUpperCase, and day becomes HTML with an ordinal suffix that Html.fromHtml
         * renders.
         */
        public void bind(String day, String month, String title, String description) {
            txt_day.setText(Html.fromHtml(CardAdapter.formatDayStr(day)));
            txt_month.setText(month.toUpperCase());
            txt_title.setText(title);
            txt_description.setText(description);
        }
    }

    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType, LayoutInflater inflator, Activity a) {
        // Not attached to parent; RecyclerView adds the card itself.
        return new NoticeViewHolder(inflator.inflate(R.layout.list_item_notice, parent, false));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder h, int p, Activity a) {
        // A holder of another kind is left untouched.
        if (h instanceof NoticeViewHolder) {
            ((NoticeViewHolder) h).bind(day, month, title, description);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match Notice(Parcel). Only what EventDetailsFragment reads is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id, notice_date, endDate, updatedAT and status are not written, but day and month are,
        // so the copy read back can still show its date.
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(day);
        dest.writeString(month);
    }

    public Notice(Parcel in) {
        title = in.readString();
        description = in.readString();
        day = in.readString();
        month = in.readString();
    }

    /**
     * The Parcelable machinery uses this static field to rebuild Notice objects.
     */
    public static final Parcelable.Creator<Notice> CREATOR = new Parcelable.Creator<Notice>() {
        @Override
        public Notice createFromParcel(Parcel in) {
            return new Notice(in);
        }

        @Override
        public Notice[] newArray(int size) {
            return new Notice[size];
        }
    };
}
