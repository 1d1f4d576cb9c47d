/*
 * Runs the app's HTTP calls with one OkHttpClient and a fixed pool of ten threads, shared through
 * a lazily created singleton. The BaseRequest overload builds a GET from getURL plus getParameters
 * and reports to that request's listener. The plain-URL overloads either block the caller or run
 * on the pool, and Postexecute sends a JSON body built from a map. Only HTTP 200 counts as
 * success. Listener callbacks run on a pool thread, not on the Android main thread.
 */
package com.app.network.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.app.utils.Logger;
import com.google.gson.JsonObject;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class BaseExecuter {
    private Context context;
    ThreadPoolExecutor executer;
    private OkHttpClient client;

    /**
     * The instance is created on the first getInstance call and keeps that caller's context; later
     * calls return it whatever context they pass.
     */
    static BaseExecuter instance;

    BaseExecuter(Context context) {
        this.context = context;
        // At most ten requests run at once; further submissions wait in the pool's queue.
        executer = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);
        client = new OkHttpClient();
    }

    public static BaseExecuter getInstance(Context context) {
        if (instance == null)
            instance = new BaseExecuter(context);

        return instance;
    }

    /**
     * Always returns null. The response reaches the caller only through the request's listener,
     * which is called from the worker thread.
     */
    public String execute(final BaseRequest apirequest) {
        executer.execute(new Runnable() {

            @Override
            public void run() {

                // The parameters are read once and concatenated onto the URL with no separator.
                // Each request class therefore supplies its own "?" or relies on an endpoint that
                // ends in "/".
                String parameters = apirequest.getParameters();

                Request request = new Request.Builder()
                        .url(apirequest.getURL()
                                + (TextUtils.isEmpty(parameters) ? "" : parameters))
                        .build();

                Log.e("Params", "" + parameters);

                Logger.logger("REQ"
                        + apirequest.getURL()
                        + (TextUtils.isEmpty(parameters) ? "" : parameters));

                String log = "REQ"
                        + apirequest.getURL()
                        + (TextUtils.isEmpty(parameters) ? "" : parameters);

                Log.e("Req", log);
                // Starting at 0 means an IOException thrown before any response arrives is
                // reported to onError with code 0.
                int responsecode = 0;
                try {
                    Response response = client.newCall(request).execute();
                    responsecode = response.code();

                    // Only exactly 200 is success. Any other status, including other 2xx codes,
                    // goes to onError with the message "Failed".
                    if (response.code() == 200) {

                        // string() reads the whole body and closes it. The error branch closes the
                        // body explicitly so the connection is released.
                        String res = response.body().string();

                        Logger.logger("RES" + res);

                        Log.e("" + apirequest.getURL(), "" + res);

                        // Passing getCode lets one listener shared by several request types tell
                        // their responses apart.
                        apirequest.getResponceListner().onSuccess(
                                apirequest.getCode(), res);

                    } else {
                        response.body().close();
                        apirequest.getResponceListner().onError(
                                "Failed", responsecode);
                    }

                } catch (IOException e) {
                    apirequest.getResponceListner().onError(e.toString(),
                            responsecode);
                    e.printStackTrace();
                }

            }
        });

        return null;
    }

    /**
     * Runs on the caller's thread and blocks until the response arrives, so it cannot be called
     * from Android's main thread. A non-200 status throws RequestFailedException carrying that
     * status.
     */
    public String execute(String urlRequest) throws RequestFailedException {
        Request request = new Request.Builder().url(urlRequest).build();

        Logger.logger("REQ" + urlRequest);

        try {
            Response response = client.newCall(request).execute();
            int responsecode = response.code();

            if (response.code() == 200) {
                String res = response.body().string();
                return res;
            } else {
                response.body().close();
                throw new RequestFailedException(null, responsecode);
            }
        } catch (IOException e) {
            // An IOException is wrapped with resCode -560, which no HTTP status uses, and is kept
            // in the exception's e field.
            throw new RequestFailedException(e, -560);
        }
    }

    /**
     * Asynchronous form for a caller-built URL. reqcode is handed back unchanged to onSuccess, and
     * an IOException reaches onError with code -1 and the exception's message.
     */
    public void execute(final int reqcode, final String urlRequest,
                        final BaseResponseListner listner) {
        executer.execute(new Runnable() {

            @Override
            public void run() {

                Request request = new Request.Builder().url(urlRequest).build();

                Logger.logger("REQ" + urlRequest);

                try {
                    Response response = client.newCall(request).execute();
                    int responsecode = response.code();

                    if (response.code() == 200) {
                        String res = response.body().string();

                        listner.onSuccess(reqcode, res);
                    } else {
                        response.body().close();
                        listner.onError("Request Failed", responsecode);
                    }
                } catch (IOException e) {
                    listner.onError(e.getMessage(), -1);
                }
            }
        });
    }


    /**
     * Posts a JSON object built from fixed keys of the map. Entries under any other key are
     * ignored. The result goes to the listener from the pool thread, with the same 200-only rule
     * as the GET paths.
     */
    public void Postexecute(final int reqcode, final String urlRequest, final HashMap<String, String> parameters, final BaseResponseListner listner) {

        executer.execute(new Runnable() {

            @Override
            public void run() {

                MediaType JSON = MediaType.parse("application/json; charset=utf-8");

                JsonObject json = new JsonObject();

                json.addProperty("school_id", parameters.get("school_id"));
                json.addProperty("fname",  parameters.get("fname"));
                json.addProperty("mname",  parameters.get("mname"));
                json.addProperty("lname",  parameters.get("lname"));
                json.addProperty("p_email",  parameters.get("p_email"));
                // s_email and address are fixed values, not read from the map.
                json.addProperty("s_email", "support@mail.example");
                json.addProperty("address", "NA");
                json.addProperty("p_contact",   parameters.get("p_contact"));
                // s_contact is filled from p_contact, so both contact fields carry the same
                // number.
                json.addProperty("s_contact",   parameters.get("p_contact"));
                json.addProperty("dob",  parameters.get("dob"));
                json.addProperty("gender", parameters.get("gender"));
                json.addProperty("course_id", parameters .get("course_id"));
                json.addProperty("grade_id", parameters .get("grade_id"));
                json.addProperty("section_id",parameters .get("section_id"));

                Log.e("JSON",json.toString());

                // The body is the serialized JsonObject, sent with a UTF-8 JSON content type.
                RequestBody body = RequestBody.create(JSON, json.toString());

                Request request = new Request.Builder().url(urlRequest).post(body).build();

                try {
                    Response response = client.newCall(request).execute();
                    int responsecode = response.code();

                    if (response.code() == 200) {
                        String res = response.body().string();

                        listner.onSuccess(reqcode, res);
                    } else {
                        response.body().close();
                        listner.onError("Request Failed", responsecode);
                    }
                } catch (IOException e) {
                    listner.onError(e.getMessage(), -1);
                }
            }
        });
    }
}
