/*
 * Holds the server addresses, the endpoint paths and the numeric request ids. A static initializer
 * fills the URL fields once, when the class first loads. With isProduction set, the base comes
 * from a JVM system property with a default; otherwise it is a fixed staging base. Every derived
 * URL ends in "/", so endpoint paths are appended without a separator.
 */
package com.app.network.base;

public class NetworkConfig {

    static boolean isProduction = true;
    public static String BASEURL = "";
    public static String URL = "";
    public static String ImageURL;
    public static String SyllabusURL;

    static {
        if (isProduction) {
            // The property's value must end in "/", because "api/", "uploads/" and "pdf/" are
            // appended directly to it.
            BASEURL = System.getProperty("beldetec.server", "http://app-host.example/");
            URL = BASEURL + "api/";
            ImageURL = BASEURL + "uploads/";
            SyllabusURL = BASEURL + "pdf/";
        } else {
            BASEURL = "http://staging-host.example/app/";
            URL = BASEURL + "api/";
            ImageURL = BASEURL + "uploads/";
            SyllabusURL = BASEURL + "pdf/";
        }
    }

    public interface APIS {

        String API_REGISTER = "student/setDeviceToken/";
        String API_CHECK_PHONENO = "school/checkPhone/";
        String API_SCHOOLLIST = "school-list.php";
        String API_GET_SCHOOL_DETAILS = "school/getSchool/";
        String API_SEARCH_STUDENT = "student/getStudent/";
        String API_POST_ABSENSE_NOTE = "leave-application-request.php";
        String API_STUDENT_DEVICE_REGISTER = "student/setStudentToken/";
        String API_ADD_ACCOUNT = "student/addstudent";

    }

    public interface API_IDS {

        /**
         * getCode returns these values to onSuccess. Each id is distinct, so a shared listener can
         * switch on it.
         */
        int API_ID_REGISTER = 1;
        int API_ID_GET_SCHOOL_DETAILS = 2;
        int API_ID_SEARCH_STUDENT = 3;
        int API_ID_SCHOOLLIST = 4;
        int API_ID_STUDENT_DEVICE_REGISTER = 5;
        int API_ID_POST_ABSENSE_NOTE = 6;
        int API_ID_CHECKPHONENO = 7;
        int API_ID_ADDACCOUNT = 8;

    }
}
