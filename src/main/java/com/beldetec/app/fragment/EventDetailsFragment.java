/*
 * Shows the details of one event or notice, passed as the "content" Parcelable argument, and for
 * events with a location adds a map with a marker. onCreateView decides the kind: an Event fills
 * the event field, and anything else is cast to Notice, which hides the map, venue and time rows.
 * onViewCreated runs after onCreateView and relies on event already being set. For an event with a
 * location, it adds a map fragment after a delay. onMapReady then places a marker from the event's
 * own coordinates, which are parsed once on a background thread and kept in marker, lat and lng.
 * Two static helpers request geocoding JSON for an address over HTTP and turn its "results" into
 * Address objects.
 */
package com.beldetec.app.fragment;

import android.annotation.TargetApi;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.data.dao.Event;
import com.app.data.dao.Notice;
import com.app.utils.DayUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.beldetec.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailsFragment extends Fragment implements OnMapReadyCallback {
    public static final String TAG = "EventDetailsFragment";

    View rootView;
    /**
     * Only one of event and notice is set by onCreateView, and the rest of the class tells the two
     * kinds apart by testing event against null.
     */
    Event event;
    /**
     * marker, lat and lng stay null and zero until the background task parses the event's
     * coordinates. A later onMapReady call on this same instance reuses them without parsing
     * again.
     */
    MarkerOptions marker;
    SupportMapFragment mapFragment;
    /**
     * A plain Handler is bound to the looper of the thread that creates the fragment, and it is
     * used only to delay the map setup.
     */
    Handler handle = new Handler();
    double lat, lng;
    Notice notice;


    public EventDetailsFragment() {
    }

    public static EventDetailsFragment newInstance() {
        EventDetailsFragment fragment = new EventDetailsFragment();
        return fragment;
    }

    /**
     * For a day of "21", this renders "21" followed by DayUtil.getDayExt("21") in small
     * superscript text.
     */
    Spanned formatDay(String day){
        return Html.fromHtml(day+"<sup><small>"+ DayUtil.getDayExt(day) +"</small></sup>");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.details_events, container, false);

        Parcelable content = getArguments().getParcelable("content");

        if (content instanceof Event) event = (Event) content;
        else{
            // Any content that is not an Event goes down this path, so a Parcelable of a third
            // type fails here with a ClassCastException.
            notice = (Notice) content;
            rootView.findViewById(R.id.view_color).setBackgroundResource(R.drawable.half_round_stripe_notice);
            rootView.findViewById(R.id.layout_map).setVisibility(View.GONE);
            // A weight of 1.0 lets the scroll view take the height freed by the hidden map layout.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            rootView.findViewById(R.id.scrollView).setLayoutParams(param);
        }


        if (event != null) {
            ((TextView) rootView.findViewById(R.id.txt_title)).setText(event.title);
            ((TextView) rootView.findViewById(R.id.txt_description)).setText(event.description);
            ((TextView) rootView.findViewById(R.id.txt_event_month)).setText(event.month);
            ((TextView) rootView.findViewById(R.id.txt_event_day)).setText(formatDay(event.day));
            ((TextView) rootView.findViewById(R.id.txt_event_at)).setText(event.time);
            // A null or empty location hides the venue row, and the same test in onViewCreated
            // decides whether a map is loaded at all.
            if (TextUtils.isEmpty(event.location))
                rootView.findViewById(R.id.llvenue).setVisibility(View.GONE);
            else
                ((TextView) rootView.findViewById(R.id.txt_event_venue)).setText(event.location);
        }else{
            ((TextView) rootView.findViewById(R.id.txt_title)).setText(notice.title);
            ((TextView) rootView.findViewById(R.id.txt_description)).setText(notice.description);
            ((TextView) rootView.findViewById(R.id.txt_event_month)).setText(notice.month);
            ((TextView) rootView.findViewById(R.id.txt_event_day)).setText(formatDay(notice.day));
            rootView.findViewById(R.id.llvenue).setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_event_at).setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (event != null)
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.events).toUpperCase());
        else
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.notice).toUpperCase());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (event != null && !TextUtils.isEmpty(event.location)) {

            // After 500 ms a new SupportMapFragment replaces whatever is in map_container.
            // getMapAsync later calls onMapReady on this fragment. A fragment left by then (its
            // activity was recreated) adds none; a screen already stopped still gets its map.
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    mapFragment = new SupportMapFragment();
                    manager.beginTransaction().replace(R.id.map_container, mapFragment).commitAllowingStateLoss();
                    mapFragment.getMapAsync(EventDetailsFragment.this);
                }
            }, 500);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The first call finds marker null and starts the parse. A later call, such as one for a
        // replacement map fragment, goes straight to placing the stored marker.
        if (marker != null) {
            googleMap.addMarker(marker);
            // The camera zooms to two levels below the map's maximum, centred on the parsed
            // coordinates.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), googleMap.getMaxZoomLevel() - 2));
        } else {
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.getUiSettings().setRotateGesturesEnabled(true);


            // The coordinates are parsed on a background thread, and the map is touched only in
            // onPostExecute, which runs on the main thread.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void[] objects) {
                    Geocoder fwdGeocoder = new Geocoder(getActivity());

                    try {
                        // If either value is missing or not a number, the exception is caught and
                        // marker stays null, so onPostExecute shows the toast. lat may already
                        // hold a parsed value even when lng fails.
                        lat = Double.parseDouble(event.getLocation_lat());
                        lng = Double.parseDouble(event.getLocation_lng());
                        marker = new MarkerOptions().position(new LatLng(lat, lng));
                        marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE));
                        marker.title("Event");


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                protected void onPostExecute(Void aVoid) {

                    try {
                        // Activity.isDestroyed needs API 17, which is why the method carries the
                        // TargetApi annotation. A closed or finishing activity gets no marker and
                        // no toast.
                        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing())
                            return;
                        if (marker != null) {

                            googleMap.addMarker(marker);
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), googleMap.getMaxZoomLevel() - 2));
                        } else {
                            Toast.makeText(getActivity(), "Unable to detect address.", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        //no implementation
                    }
                    super.onPostExecute(aVoid);
                }
            }.execute();

        }
    }


    /**
     * A blocking network call, so it must run off the main thread. Only spaces are encoded: "Main
     * Street" becomes "Main%20Street", and other characters go into the query as they are.
     */
    public static JSONObject getLocationInfo(String address) {
        HttpPost httppost;
        HttpClient httpclient;
        HttpResponse response;
        HttpEntity entity;
        InputStream is = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            address = address.replaceAll(" ", "%20");
            httppost = new HttpPost("http://maps.google.com/maps/api/geocode/json?address=" + address + "&sensor=false");
            httpclient = new DefaultHttpClient();
            stringBuilder = new StringBuilder();
            response = httpclient.execute(httppost);
            entity = response.getEntity();
            is = entity.getContent();
            int b;
            // Each byte read is appended as one char, until the stream ends with -1.
            while ((b = is.read()) != -1) {
                stringBuilder.append((char) b);
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } finally {
            // Closing the stream also releases its connection.
            try {
                if (is != null) is.close();
            } catch (IOException e) {
            }
        }
        // On a network failure the builder stays empty, and parsing "" throws. The caller then
        // gets this empty object instead of null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(stringBuilder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private static List<Address> getAddrByWeb(JSONObject jsonObject) {
        double lon = 0.0;
        double lat = 0.0;
        String placeName = "";
        List<Address> resultList = new ArrayList<Address>();
        JSONArray resultArray = null;
        try {
            resultArray = (JSONArray) jsonObject.get("results");
            for (int i = 0; i < resultArray.length(); i++) {
                try {
                    lon = resultArray.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                    lat = resultArray.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                    placeName = resultArray.getJSONObject(i).getString("formatted_address");
                    Address addr = new Address(Locale.getDefault());
                    addr.setLatitude(lat);
                    addr.setLongitude(lon);
                    addr.setAddressLine(0, placeName != null ? placeName : "");
                    resultList.add(addr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return resultList;
    }

}
