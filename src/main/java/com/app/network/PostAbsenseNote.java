/*
 * Builds the request that submits a leave note for a student. Unlike the path-style requests
 * beside it, its parameters form a query string starting with "?". BaseExecuter appends that
 * string directly to the endpoint URL and sends it as a GET, reporting to the stored listener.
 */
package com.app.network;

import android.content.Context;

import com.app.network.base.BaseRequest;
import com.app.network.base.BaseResponseListner;
import com.app.network.base.NetworkConfig;

import java.net.URLEncoder;

public class PostAbsenseNote implements BaseRequest {

    BaseResponseListner listner;
    String student_id;
    String school_id;
    String date;
    String title;
    String desc;

    public PostAbsenseNote(Context context, String schoolID, String studentID,
                           String date, String title, String desc, BaseResponseListner listner) {
        this.listner = listner;
        this.student_id = studentID;
        this.school_id = schoolID;
        this.date = date;
        this.title=title;
        this.desc=desc;

    }

    @Override
    public String getParameters() {
        String params = "";
        // Only title and reason go through URLEncoder, so spaces or "&" in them cannot split the
        // query. The ids and the date are inserted exactly as given. The one-argument encode uses
        // the platform default charset.
        params+="?school_id="+school_id+"&student_id="+student_id+"&title="+ URLEncoder.encode(title)+"&reason="+URLEncoder.encode(desc)+"&leave_date="+this.date;
        return params;
    }

    @Override
    public String getURL() {
        return NetworkConfig.URL + NetworkConfig.APIS.API_POST_ABSENSE_NOTE;
    }

    @Override
    public int getCode() {
        return NetworkConfig.API_IDS.API_ID_POST_ABSENSE_NOTE;
    }

    @Override
    public BaseResponseListner getResponceListner() {
        return listner;
    }

}
