/*
 * Builds the request that links a student to a device. School id, student id, device id and the
 * token stored in PreferenceSettings form slash-separated path segments after the student
 * device-register endpoint, and the token is read only when BaseExecuter calls getParameters.
 */
package com.app.network;

import android.content.Context;

import com.app.network.base.BaseRequest;
import com.app.network.base.BaseResponseListner;
import com.app.network.base.NetworkConfig;
import com.app.utils.PreferenceSettings;

public class RegisterDevice implements BaseRequest {

    BaseResponseListner listner;
    Context context;
    String student_id;
    String school_id;
    String deviceid;

    public RegisterDevice(Context context, String studentID, String schoolID, String deviceid,
                          BaseResponseListner listner) {
        this.context = context;
        this.listner = listner;
        this.student_id = studentID;
        this.school_id = schoolID;
        this.deviceid = deviceid;
    }

    @Override
    public String getParameters() {
        String params = "";
        // The path always starts with the school id even though the constructor takes the student
        // id first. For school 7, student 42, device "d9" and token "t1" the suffix is
        // "7/42/d9/t1".
        params += school_id + "/" + student_id+"/"+deviceid+"/"
                + PreferenceSettings.getInstance(context).getToken("");
        return params;
    }

    @Override
    public String getURL() {
        return NetworkConfig.URL + NetworkConfig.APIS.API_STUDENT_DEVICE_REGISTER;
    }

    @Override
    public int getCode() {
        return NetworkConfig.API_IDS.API_ID_STUDENT_DEVICE_REGISTER;
    }

    @Override
    public BaseResponseListner getResponceListner() {
        return listner;
    }

}
