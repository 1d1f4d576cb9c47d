package com.app.data.dao;

import com.google.gson.annotations.SerializedName;

/**
 * One answer of a poll. Gson fills it from an element of "poll_option".
 */
public class Options {

    @SerializedName("option_id")
    public String optionId;
    @SerializedName("option_title")
    public String optiontitle;

    public Options(String optiontitle, String optionId) {
        this.optiontitle = optiontitle;
        this.optionId = optionId;
    }

    public String getOptionId() {
        return optionId;
    }

    public String getOptiontitle() {
        return optiontitle;
    }
}
