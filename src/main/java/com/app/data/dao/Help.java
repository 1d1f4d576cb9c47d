/*
 * Help-page record whose fields Gson maps from the id, status, updated_on, title and content keys.
 * parse returns the record that HelpTable.getAbout yields.
 */
package com.app.data.dao;

import android.content.Context;

import com.app.data.db.HelpTable;
import com.google.gson.annotations.SerializedName;

public class Help {



    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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
    @SerializedName("updated_on")
    public String updatedAT;
    @SerializedName("title")
    public String title;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @SerializedName("content")
    public String content;

    /**
     * Goes through the setters, so title comes from name and content from discription. id, status
     * and updatedAT stay null.
     */
    public Help(String name, String discription) {
        setTitle(name);
        setContent(discription);
    }
    /**
     * Builds a new HelpTable on each call and returns the result of getAbout unchanged.
     */
    public static Help parse(Context context) {
        HelpTable helpTable = new HelpTable(context);
        return helpTable.getAbout();
    }

}
