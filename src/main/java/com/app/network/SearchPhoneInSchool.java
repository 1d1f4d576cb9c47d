/*
 * Builds the request that asks the server whether a phone number belongs to a school. The school
 * id and the phone number become two path segments after the check-phone endpoint, and the result
 * goes to the listener passed to the constructor.
 */
package com.app.network;

import android.content.Context;

import com.app.network.base.BaseRequest;
import com.app.network.base.BaseResponseListner;
import com.app.network.base.NetworkConfig;

public class SearchPhoneInSchool implements BaseRequest {

    BaseResponseListner listner;
    Context context;
    String schoolId;
    String phonenumber;

    public SearchPhoneInSchool(Context context, String schoolid, String phonenumber,
                               BaseResponseListner listner) {
        this.context = context;
        this.listner = listner;
        this.schoolId = schoolid;
        this.phonenumber = phonenumber;
    }

    @Override
    public String getParameters() {
        String params = "";
        // School "7" and phone "9000" give "7/9000". The endpoint constant already ends in "/", so
        // no separator is added before it.
        params += schoolId + "/" + phonenumber;
        return params;
    }

    @Override
    public String getURL() {
        return NetworkConfig.URL + NetworkConfig.APIS.API_CHECK_PHONENO;
    }

    @Override
    public int getCode() {
        return NetworkConfig.API_IDS.API_ID_CHECKPHONENO;
    }

    @Override
    public BaseResponseListner getResponceListner() {
        return listner;
    }

}
