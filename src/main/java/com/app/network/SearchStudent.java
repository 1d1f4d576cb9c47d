/*
 * Builds the request that looks up a student by school, grade, course, section and date of birth.
 * The phone number stored in PreferenceSettings is added as the final path segment. That number is
 * read once in the constructor, so a request object built earlier keeps the old value even if the
 * stored number changes.
 */
package com.app.network;

import android.content.Context;

import com.app.network.base.BaseRequest;
import com.app.network.base.BaseResponseListner;
import com.app.network.base.NetworkConfig;
import com.app.utils.PreferenceSettings;

public class SearchStudent implements BaseRequest {

    BaseResponseListner listner;
    String grade_id;
    String section_id;
    String school_id;
    PreferenceSettings settings;
    String contact;
    String dob;
    String course_id;

    public SearchStudent(Context context, String schoolID, String gradeId,
                         String sectionID, String dob, String course, BaseResponseListner listner) {
        this.listner = listner;
        this.school_id = schoolID;
        this.grade_id = gradeId;
        this.section_id = sectionID;
        this.dob = dob;
        this.course_id = course;
        settings = PreferenceSettings.getInstance(context);
        contact = settings.getPhoneNumber("111111");

    }

    @Override
    public String getParameters() {
        String params = "";
        // The segment order differs from the constructor's argument order: course sits between
        // grade and section. School 1, grade 2, course 3 and section 4 give
        // "1/2/3/4/<dob>/<phone>".
        params += school_id + "/" + grade_id+"/"+course_id+"/"+section_id+
               "/"+dob+"/"+contact;

        return params;
    }

    @Override
    public String getURL() {
        return NetworkConfig.URL + NetworkConfig.APIS.API_SEARCH_STUDENT;
    }

    @Override
    public int getCode() {
        return NetworkConfig.API_IDS.API_ID_SEARCH_STUDENT;
    }

    @Override
    public BaseResponseListner getResponceListner() {
        return listner;
    }

}
