/*
 * Builds the school-list request, whose URL depends on Const.EnableProspectModule. When that flag
 * is off, the URL ends with the phone number stored in PreferenceSettings. The name filter is
 * returned as plain "school_name=..." text with no leading "?" or "/", and BaseExecuter appends it
 * directly after the URL.
 */
package com.app.network;

import android.content.Context;
import android.text.TextUtils;

import com.app.network.base.BaseRequest;
import com.app.network.base.BaseResponseListner;
import com.app.network.base.NetworkConfig;
import com.app.utils.Const;
import com.app.utils.PreferenceSettings;

public class SearchSchool implements BaseRequest {

    BaseResponseListner listner;
    Context mContext;
    String school_name;

    public SearchSchool(Context context, String school,
                        BaseResponseListner listner) {
        this.mContext = context;
        this.listner = listner;
        this.school_name = school;
    }

    @Override
    public String getParameters() {
        String params = "";
        // TextUtils.isEmpty treats null and "" alike. In both cases the suffix stays "" and the
        // executor requests the bare URL.
        if (!TextUtils.isEmpty(school_name))
            params = "school_name=" + school_name;

        return params;
    }

    @Override
    public String getURL() {
        // With the flag off and a stored phone of "9000", the URL is URL +
        // "school/getSchools/9000". With the flag on, it stops at "school/getSchools" with no
        // trailing slash.
        return !Const.EnableProspectModule ? NetworkConfig.URL + "school/getSchools/" + PreferenceSettings.getInstance(mContext).getPhoneNumber("")
                : NetworkConfig.URL + "school/getSchools";
    }

    @Override
    public int getCode() {
        return NetworkConfig.API_IDS.API_ID_SCHOOLLIST;
    }

    @Override
    public BaseResponseListner getResponceListner() {
        return listner;
    }

}
