package com.app.data.dao;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * A student as the server sends it (student lists, school/studentMap). Gson fills it from the
 * keys below.
 */
public class Student {

    @SerializedName("student_id")
    public String student_id;
    @SerializedName("school_id")
    public String school_id;
    @SerializedName("first_name")
    public String first_name;
    @SerializedName("last_name")
    public String last_name;
    @SerializedName("location")
    public String location;
    @SerializedName("grade_id")
    public String grade_id;
    @SerializedName("course_id")
    public String course_id;
    @SerializedName("section_id")
    public String section_id;
    @SerializedName("status")
    public String status;

    public Student(String first_name, String last_name, String student_id, String school_id) {
        this.first_name = first_name;
        this.last_name = last_name;
        this.student_id = student_id;
        this.school_id = school_id;
    }

    /**
     * Reads the ids (a missing key gives ""), all that MyDataBase.updateStudent needs.
     */
    public Student(JSONObject object, boolean full) {
        student_id = object.optString("student_id");
        school_id = object.optString("school_id");
        grade_id = object.optString("grade_id");
        course_id = object.optString("course_id");
        section_id = object.optString("section_id");
    }
}
