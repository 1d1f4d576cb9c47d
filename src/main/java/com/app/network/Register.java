/*
 * Builds the request that registers a phone number and device with the server. The phone number,
 * the imei and the stored token are joined as path segments after the register endpoint. The
 * context is kept so that getParameters can read the token from PreferenceSettings when the
 * executor runs the request.
 */
package com.app.network;

import android.content.Context;

import com.app.network.base.BaseRequest;
import com.app.network.base.BaseResponseListner;
import com.app.network.base.NetworkConfig;
import com.app.utils.PreferenceSettings;

public class Register implements BaseRequest {

    BaseResponseListner listner;
    Context context;
    String phonenumber;
    String imei;

    public Register(Context context, String imei, String phonenumber,
                    BaseResponseListner listner) {
        this.context = context;
        this.listner = listner;
        this.imei = imei;
        this.phonenumber = phonenumber;
    }

    @Override
    public String getParameters() {
        String params = "";
        // Segment order is phone/imei/token; phone "555", imei "abc" and token "t1" give
        // "555/abc/t1". The token is read on the pool thread at send time, not when the object is
        // built.
        params += phonenumber + "/" + imei + "/"
                + PreferenceSettings.getInstance(context).getToken("");
        return params;
    }

    @Override
    public String getURL() {
        return NetworkConfig.URL + NetworkConfig.APIS.API_REGISTER;
    }

    @Override
    public int getCode() {
        return NetworkConfig.API_IDS.API_ID_REGISTER;
    }

    @Override
    public BaseResponseListner getResponceListner() {
        return listner;
    }

}
