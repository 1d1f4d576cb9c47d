/*
 * Holds one newsletter, filled by Gson from server JSON or by NewsLetterTable through the
 * six-argument constructor, which also derives day and month for display. As record type 8 it
 * shows in CardAdapter on the notice card layout, reusing Notice.NoticeViewHolder, with the PDF
 * description in place of the description when isPdf is "1". It is Parcelable with a reduced field
 * set for a detail screen.
 */
package com.app.data.dao;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.app.data.db.NewsLetterTable;
import com.app.utils.Const;
import com.beldetec.app.R;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * A newsletter card. isPdf "1" means pdfPath (relative to NetworkConfig.SyllabusURL) holds the
 * newsletter as a PDF, described by pdfDescription.
 */
public class NewsLetter implements Const.RecordTypes, Parcelable {

    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("description")
    public String description;
    @SerializedName("created_on")
    public String createdOn;
    @SerializedName("is_pdf")
    public String isPdf;
    @SerializedName("pdf_path")
    public String pdfPath;
    @SerializedName("pdf_description")
    public String pdfDescription;
    @SerializedName("updated_on")
    public String updatedAT;
    @SerializedName("status")
    public String status;
    /**
     * Set only by the date constructor.
     */
    public String day, month;

    /**
     * The date must start with yyyy-MM-dd.
     */
    public NewsLetter(String title, String description, String date, String isPdf, String pdfPath, String pdfDescription) throws ParseException {
        // id, updatedAT and status are left null.
        this.title = title;
        this.description = description;
        this.createdOn = date;
        this.isPdf = isPdf;
        this.pdfPath = pdfPath;
        this.pdfDescription = pdfDescription;
        // Same derivation as in Notice: lenient parsing, day without a leading zero and the month
        // name in the default locale.
        Date d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
        day = new SimpleDateFormat("d").format(d);
        month = new SimpleDateFormat("MMMM").format(d);
    }

    @Override
    public int getType() {
        // This is the view type in CardAdapter. It differs from Notice's 11 even though both use
        // the same layout, so their cards recycle in separate pools.
        return 8;
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getCreatedOn() { return createdOn; }
    public String getIsPdf() { return isPdf; }
    public String getPdfPath() { return pdfPath; }
    public String getPdfDescription() { return pdfDescription; }
    public String getUpdatedAT() { return updatedAT; }
    public String getStatus() { return status; }

    public static ArrayList<NewsLetter> parse(Context context) {
        return new NewsLetterTable(context).getList();
    }

    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType, LayoutInflater inflator, Activity a) {
        // Newsletters have no layout of their own; the notice card holder is built from
        // list_item_notice.
        return new Notice.NoticeViewHolder(inflator.inflate(R.layout.list_item_notice, parent, false));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder h, int p, Activity a) {
        // A holder of another kind is left as it is; "1".equals also copes with a null isPdf,
        // which shows the description.
        if (h instanceof Notice.NoticeViewHolder) {
            ((Notice.NoticeViewHolder) h).bind(day, month, title, "1".equals(isPdf) ? pdfDescription : description);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match NewsLetter(Parcel). Only what DetailsActivity reads is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // day, month, id, createdOn, isPdf, updatedAT and status are not written, so the copy read
        // back has them null and carries no date to show.
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(pdfPath);
        dest.writeString(pdfDescription);
    }

    public NewsLetter(Parcel in) {
        title = in.readString();
        description = in.readString();
        pdfPath = in.readString();
        pdfDescription = in.readString();
    }

    public static final Parcelable.Creator<NewsLetter> CREATOR = new Parcelable.Creator<NewsLetter>() {
        @Override
        public NewsLetter createFromParcel(Parcel in) {
            return new NewsLetter(in);
        }

        @Override
        public NewsLetter[] newArray(int size) {
            return new NewsLetter[size];
        }
    };
}
