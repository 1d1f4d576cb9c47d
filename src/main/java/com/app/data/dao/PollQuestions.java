package com.app.data.dao;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A poll as the server sends it. The options come from the element's "poll_option" array and are
 * set by the caller.
 */
public class PollQuestions {

    @SerializedName("poll_id")
    public String poll_id;
    @SerializedName("question")
    public String question;
    @SerializedName("updated_on")
    public String updatedAT;
    @SerializedName("status")
    public String status;
    public transient List<Options> optionsArrayList = new ArrayList<Options>();

    public String getPoll_id() {
        return poll_id;
    }

    public String getQuestion() {
        return question;
    }

    public String getUpdatedAT() {
        return updatedAT;
    }

    public String getStatus() {
        return status;
    }

    public List<Options> getOptionsArrayList() {
        return optionsArrayList;
    }

    public void setOptionsArrayList(List<Options> optionsArrayList) {
        this.optionsArrayList = optionsArrayList;
    }
}
