/*
 * Facade that screens call for server work. Each named method wraps its arguments in a request
 * object and hands it to the shared BaseExecuter, so it returns at once and the result arrives
 * through the listener. The queryPost pair and addaccount pass a caller-built URL straight to the
 * executor. The one-argument queryPost blocks; the other two are asynchronous.
 */
package com.app.network.base;

import android.content.Context;

import com.app.network.GetSchoolDetails;
import com.app.network.PostAbsenseNote;
import com.app.network.Register;
import com.app.network.RegisterDevice;
import com.app.network.SearchPhoneInSchool;
import com.app.network.SearchSchool;
import com.app.network.SearchStudent;

import java.util.HashMap;

public class HTTPManager {

    BaseExecuter executer;
    Context context;

    public HTTPManager(Context context) { //Application
        // Request objects built here hold this application context until their worker thread runs,
        // rather than the caller's context.
        this.context = context.getApplicationContext();
        // Every HTTPManager shares the one executor, so the ten-thread limit applies across the
        // whole app.
        executer = BaseExecuter.getInstance(context);
    }

    public void registerUser(String imei, String phone,
                             BaseResponseListner listner) {
        executer.execute(new Register(context, imei, phone, listner));
    }

    public void searchPhoneInSchool(String schoolid, String phone,
                                    BaseResponseListner listner) {
        executer.execute(new SearchPhoneInSchool(context, schoolid, phone,
                listner));
    }

    public void getSchoolList(String school, BaseResponseListner listner) {
        executer.execute(new SearchSchool(context, school, listner));
    }

    public void getSchoolDetails(String schoolID, BaseResponseListner listner) {
        executer.execute(new GetSchoolDetails(context, schoolID, listner));
    }

    public void searchStudent(String schoolID, String gradeId,
                              String sectionID, String dob, String course, BaseResponseListner listner) {
        executer.execute(new SearchStudent(context, schoolID, gradeId,
                sectionID, dob,course, listner));
    }

    public void registerStudent(String schoolID, String studentId, String deviceID, BaseResponseListner listner) {
        // RegisterDevice takes the student id before the school id, so the arguments are passed in
        // that order, swapped from this method's own order.
        executer.execute(new RegisterDevice(context, studentId, schoolID, deviceID, listner));
    }

    public void postAbsenseNote(String schoolID, String studentId,
                                String date, String title, String desc, BaseResponseListner listner) {
        executer.execute(new PostAbsenseNote(context, schoolID, studentId,
                date, title, desc, listner));
    }

    /**
     * Blocks until the response arrives. It returns the body on 200 and otherwise throws
     * RequestFailedException.
     */
    public String queryPost(String url) throws RequestFailedException {
        return executer.execute(url);
    }

    public void queryPost(int req, String url, BaseResponseListner listner) {
        executer.execute(req, url, listner);
    }
    /**
     * Sends a JSON POST built only from the keys Postexecute reads. req is returned to onSuccess.
     */
    public void addaccount(int req, String url,HashMap<String,String> parameters, BaseResponseListner listner){

        executer.Postexecute(req, url, parameters, listner);

    }
}
