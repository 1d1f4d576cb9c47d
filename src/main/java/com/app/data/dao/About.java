/*
 * Carries about-us page content; Gson sets all five fields from the JSON keys, and the getters
 * only return them.
 */
package com.app.data.dao;

import com.google.gson.annotations.SerializedName;

/**
 * About-us page content. Gson fills it from the keys below, as for Help.
 */
public class About {

    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    @SerializedName("updated_on")
    public String updatedAT;
    @SerializedName("status")
    public String status;

    /**
     * Sets only title and content, leaving id, updatedAT and status null.
     */
    public About(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getUpdatedAT() { return updatedAT; }
    public String getStatus() { return status; }
}
