/*
 * Holds an announcement record whose fields Gson maps from the JSON keys named in @SerializedName,
 * plus the date parts and view holder used to show it in a RecyclerView. Lists come from
 * AccouncementTable through parse. The four-string constructor instead derives day and month from
 * a yyyy-MM-dd date. Instances pass between components as Parcelables, but only day, month, title
 * and description are written, so the other fields come back null and isLarge false after a round
 * trip.
 */
package com.app.data.dao;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.data.db.AccouncementTable;
import com.app.utils.Const;
import com.google.gson.annotations.SerializedName;
import com.beldetec.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Announcement implements Const.RecordTypes, Parcelable {

    /**
     * Fixed record-type code required by Const.RecordTypes. Each class in these files that
     * implements the interface returns its own distinct constant.
     */
    @Override
    public int getType() {
        return 2;
    }

    @SerializedName("ann_date")
    public String ann_date;
    @SerializedName("end_date")
    public String endDate;

    public String getTitle() {
        return title;
    }

    @SerializedName("status")
    public String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUpdatedAT() {
        return updatedAT;
    }

    public void setUpdatedAT(String updatedAT) {
        this.updatedAT = updatedAT;
    }

    @SerializedName("id")
    public String id;

    public void setTitle(String title) {
        this.title = title;
    }
    @SerializedName("updated_on")
    public String updatedAT;
    @SerializedName("title")
    public String title;

    public String getAnn_date() {
        return ann_date;
    }

    public void setAnn_date(String ann_date) {
        this.ann_date = ann_date;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @SerializedName("description")
    public String description;
    public String day;
    public String month;
    public boolean isLarge;

    /**
     * date must be yyyy-MM-dd, or ParseException is thrown. day becomes the two-digit day of the
     * month and month the full month name in the default locale. large only sets isLarge.
     */
    public Announcement(boolean large, String subject, String desc, String date) throws ParseException {
        isLarge = large;
        SimpleDateFormat datef = new SimpleDateFormat("yyyy-MM-dd");
        Date d = datef.parse(date);
        SimpleDateFormat dd = new SimpleDateFormat("dd");
        day = dd.format(d);
        SimpleDateFormat m = new SimpleDateFormat("MMMM");
        month = m.format(d);
        title = subject;
        description = desc;
    }

    /**
     * Delegates to AccouncementTable and creates a new table helper on every call.
     */
    public static ArrayList<Announcement> parse(Context context) {
        AccouncementTable announcementTable = new AccouncementTable(context);
        return announcementTable.getAnnouncementList();
    }

    public static class AnnouncementViewHolder extends RecyclerView.ViewHolder {
        public boolean isLarge;

        /**
         * findViewById runs once here, so binding does not repeat the lookups. isLarge is kept so
         * reset knows whether txt_from and txt_to should be cleared.
         */
        public AnnouncementViewHolder(View itemView, boolean isLarge) {
            super(itemView);
            this.isLarge = isLarge;
            txt_announcement_day = (TextView) itemView.findViewById(R.id.txt_announcement_day);
            txt_announcement_month = (TextView) itemView.findViewById(R.id.txt_announcement_month);
            txt_title = (TextView) itemView.findViewById(R.id.txt_title);
            header = (TextView) itemView.findViewById(R.id.title);
            txt_description = (TextView) itemView.findViewById(R.id.txt_description);

            txt_to = (TextView) itemView.findViewById(R.id.txt_to);
            txt_from = (TextView) itemView.findViewById(R.id.txt_from);



        }

        public TextView txt_announcement_day;
        public TextView txt_announcement_month;
        public TextView txt_title;
        public TextView txt_description;
        public TextView header, txt_from, txt_to;

        public void reset() {
            txt_announcement_day.setText("");
            txt_announcement_month.setText("");
            txt_title.setText("");
            txt_description.setText("");
            // txt_from and txt_to are cleared only for holders built with isLarge true. Other
            // holders leave those views untouched.
            if (isLarge){
                txt_from.setText("");
                txt_to.setText("");
            }
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This write order defines the parcel format. The Parcel constructor reads the same four
        // strings in the same order, so adding a field means changing both places.
        parcel.writeString(day);
        parcel.writeString(month);
        parcel.writeString(title);
        parcel.writeString(description);
    }


    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel and to allocate typed
     * arrays of them.
     */
    public static final Parcelable.Creator<Announcement> CREATOR = new Parcelable.Creator<Announcement>() {

        @Override
        public Announcement createFromParcel(Parcel in) {
            return new Announcement(in);
        }

        @Override
        public Announcement[] newArray(int size) {
            return new Announcement[size];
        }
    };

    /**
     * Restores only the four parcelled strings. id, status, ann_date, endDate and updatedAT stay
     * null, and isLarge stays false.
     */
    public Announcement(Parcel in) {
        day = in.readString();
        month = in.readString();
        title = in.readString();
        description = in.readString();
    }
}
