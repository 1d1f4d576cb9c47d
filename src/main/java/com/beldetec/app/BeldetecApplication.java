package com.beldetec.app;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import com.app.data.db.MyDataBase;
import com.app.utils.PreferenceSettings;

import java.util.ArrayList;
import java.util.Arrays;

public class BeldetecApplication extends Application {
    /** The selected student, then up to two more; null when absent. */
    public static Studentdetails selectedStudentDetails, profile2, profile3;

    @Override
    public void onCreate() {
        super.onCreate();
        loadStudent(this);
    }

    /**
     * Reads the student table: the row of the stored "studentId:schoolId" (else the first row)
     * becomes selectedStudentDetails, the others profile2 and profile3.
     */
    public void loadStudent(Context context) {
        String selected = PreferenceSettings.getInstance(context).getSELECTEDStudent("");
        MyDataBase db = new MyDataBase(context);
        db.open();
        Cursor c = db.fetchAll("student", 0);
        ArrayList<Studentdetails> list = new ArrayList<Studentdetails>();
        while (c.moveToNext()) {
            Studentdetails s = new Studentdetails(c);
            list.add(selected.equals(s.student_id + ":" + s.school_id) ? 0 : list.size(), s);
        }
        c.close();
        db.close();
        list.addAll(Arrays.asList(null, null, null));
        selectedStudentDetails = list.get(0);
        profile2 = list.get(1);
        profile3 = list.get(2);
    }

    /** The columns of a student-table row that the app reads, under their own names. */
    public static class Studentdetails {
        public String sr_no, school_id, school_name, school_profile_pic, school_city, school_state,
                student_id, student_name, student_phone, student_dob, student_location, grade_id,
                course_id, section_id;

        public Studentdetails(Cursor c) {
            sr_no = get(c, "sr_no");
            school_id = get(c, "school_id");
            school_name = get(c, "school_name");
            school_profile_pic = get(c, "school_profile_pic");
            school_city = get(c, "school_city");
            school_state = get(c, "school_state");
            student_id = get(c, "student_id");
            student_name = get(c, "student_name");
            student_phone = get(c, "student_phone");
            student_dob = get(c, "student_dob");
            student_location = get(c, "student_location");
            grade_id = get(c, "grade_id");
            course_id = get(c, "course_id");
            section_id = get(c, "section_id");
        }

        static String get(Cursor c, String column) {
            return c.getString(c.getColumnIndexOrThrow(column));
        }
    }
}
