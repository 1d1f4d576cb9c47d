/*
 * Wraps the parsed JSON object and reads each school field from it on demand with optString, so
 * nothing is copied out at construction. AddStudentActivity builds one from a school's details
 * object and copies these values into a new student row.
 */
package com.app.data.dao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A school's details from the text of school/getSchool's "response" object. A missing key gives
 * "". school_profile_pic is relative to NetworkConfig.ImageURL.
 */
public class SchoolJson {

    JSONObject object;

    public SchoolJson(String json) throws JSONException {
        // Throws JSONException when the text is not a JSON object, so a malformed reply fails here
        // rather than in the getters.
        object = new JSONObject(json);
    }

    public String getInstituteID() { return object.optString("school_id"); }
    public String getInstituteName() { return object.optString("school_name"); }
    public String getInstituteLogo() { return object.optString("school_profile_pic"); }
    public String getInstituteEmail() { return object.optString("school_email"); }
    public String getInstitutePhone() { return object.optString("school_call"); }
    public String getInstituteAddress() { return object.optString("school_address"); }
    public String getInstituteCity() { return object.optString("school_city"); }
    public String getInstituteState() { return object.optString("school_state"); }
    public String getUpdatedAT() { return object.optString("updated_on"); }
}
