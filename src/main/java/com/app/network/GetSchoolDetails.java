/*
 * Builds the request that fetches one school's details. The school id becomes a bare path segment
 * after the school-details endpoint, and BaseExecuter reads this object's URL, parameters, code
 * and listener to run it on its pool.
 */
package com.app.network;

import android.content.Context;

import com.app.network.base.BaseRequest;
import com.app.network.base.BaseResponseListner;
import com.app.network.base.NetworkConfig;

public class GetSchoolDetails implements BaseRequest {

    BaseResponseListner listner;
    String school_id;

    public GetSchoolDetails(Context context, String schoolID,
                            BaseResponseListner listner) {
        this.listner = listner;
        this.school_id = schoolID;
    }

    @Override
    public String getParameters() {
        // The suffix is only the id. With id "12", the executor requests URL +
        // API_GET_SCHOOL_DETAILS + "12", which relies on the endpoint path ending in "/".
        String params = "";
        params += school_id;

        return params;
    }

    @Override
    public String getURL() {
        return NetworkConfig.URL + NetworkConfig.APIS.API_GET_SCHOOL_DETAILS;
    }

    @Override
    public int getCode() {
        return NetworkConfig.API_IDS.API_ID_GET_SCHOOL_DETAILS;
    }

    @Override
    public BaseResponseListner getResponceListner() {
        return listner;
    }

}
