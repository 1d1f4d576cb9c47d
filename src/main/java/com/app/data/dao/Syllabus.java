/*
 * Holds one syllabus entry and shows it as a RecyclerView row; the entry is filled by Gson from
 * JSON or by the three-argument constructor. getViewHolder inflates the row into a
 * SyllabusViewHolder. onBindViewHolder fills that holder and wires the download label, so a tap
 * either starts a DownloadManager download into the public Downloads folder or opens a file
 * already there with the same name. parse loads the stored list through SyllabusTable.
 */
package com.app.data.dao;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.app.data.db.SyllabusTable;
import com.app.utils.Const;
import com.google.gson.annotations.SerializedName;
import com.beldetec.app.R;

import java.io.File;
import java.util.ArrayList;

public class Syllabus implements Const.RecordTypes {

    @SerializedName("id")
    public String id;

    @SerializedName("title")
    public String title;

    @SerializedName("description")
    public String discription;

    @SerializedName("updated_on")
    public String updatedAT;

    @SerializedName("status")
    public String status;

    @SerializedName("file_path")
    public String path;

    public String year,downloadLink;

    public String getTitle() {
        return title;
    }

    public String getStatus(){ return status;}

    public void setStatus(String status){this.status=status;}

    public String getId(){
        return id;
    }

    public void setId(String Id){
        this.id=Id;
    }

    public String getUpdatedAT(){
        return updatedAT;
    }

    public void setUpdatedAT(String UpdateAt){ this.updatedAT=UpdateAt;}


    public void setTitle(String title) {
        this.title = title;
    }


    public String getDiscription() {
        return discription;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }


    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }



    /**
     * Sets only title, year and downloadLink; id, status, path, description and updated_on stay
     * null.
     */
    public Syllabus(String title, String year,String downLoadLink) {
        this.title = title;
        this.year = year;
        this.downloadLink=downLoadLink;
    }

    @Override
    public int getType() {
        return 10;
    }

    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType, LayoutInflater inflator, Activity activity) {
        // Inflates list_item_syllabus without attaching it to parent, because RecyclerView
        // attaches rows itself.
        return new SyllabusViewHolder(inflator.inflate(R.layout.list_item_syllabus, parent, false));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, Activity activity) {
        if (holder instanceof SyllabusViewHolder) {
            SyllabusViewHolder h = (SyllabusViewHolder) holder;
            // Clears the texts first because a holder is reused for other items, and puts the
            // download label back to Download PDF.
            h.reset();
            h.txt_title.setText(title);
            // Concatenating with an empty string turns a null year into the text null instead of
            // throwing.
            h.txt_year.setText(""+year);
            // Tags the label with this entry so the click listener reads the entry from the tapped
            // view, not from a captured variable.
            h.txt_download.setTag(this);
            final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

            h.txt_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        Syllabus sb = (Syllabus) view.getTag();
                          if (dir != null)
                        {
                            // The local name is the last path segment of downloadLink; for
                            // example, a link ending in files/math.pdf maps to Downloads/math.pdf,
                            // and an existing file with that name counts as already downloaded.
                            String name=new File(sb.downloadLink).getName();
                        File file = new File(dir, name);

                        if (!file.exists()) {
                            // Queues a system download into the public Downloads folder under the
                            // same name, with a notification that stays after completion, then
                            // returns after the toast.
                            DownloadManager.Request r = new DownloadManager.Request(Uri.parse(sb.downloadLink));
                            r.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, file.getName());
                            r.allowScanningByMediaScanner();
                            r.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); // this will show notification once finish download
                            DownloadManager dm = (DownloadManager) activity.getSystemService(activity.DOWNLOAD_SERVICE);
                            dm.enqueue(r);
                            Toast.makeText(activity,"Download started !!",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        else
                        {
                            try{
                            // Opens the local file with any app that handles ACTION_VIEW; an
                            // exception, such as no app being found, falls through to the toast
                            // that names the file's location.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                            Toast.makeText(activity,"Downloaded already. Opening...!! ",Toast.LENGTH_SHORT).show();
                            return;}
                            catch (Exception e)
                            {
                                Toast.makeText(activity,"Unable to Open. File is downloaded at DOWNLOAD/"+file.getName(),Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                    }
                    else {
                        Toast.makeText(activity,"Unable to write to external storage.",Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
    }
    /**
     * Loads the stored syllabus entries through a new SyllabusTable built on the given context.
     */
    public static ArrayList<Syllabus> parse(Context context) {
        SyllabusTable syllabusTable=new SyllabusTable(context);
        return syllabusTable.getSyllabus();
    }

    public static class SyllabusViewHolder extends RecyclerView.ViewHolder {

        public TextView txt_title, txt_year, txt_download;

        public void reset() {
            txt_title.setText("");
            txt_year.setText("");
            txt_download.setText("Download PDF");
        }

        /**
         * Looks up the three text views once per holder so that each bind can reuse them.
         */
        public SyllabusViewHolder(View itemView) {
            super(itemView);
            txt_title = (TextView) itemView.findViewById(R.id.txt_title);
            txt_year = (TextView) itemView.findViewById(R.id.txt_year);
            txt_download = (TextView) itemView.findViewById(R.id.txt_download);
        }
    }
}
