/*
 * Shows the principal's desk: name, an HTML description, a line with the selected student's school
 * name and city, a round photo, an email button and a button that opens AppointmentsActivity.
 * PrincipleDesk.parse runs on a background thread and fills the fields. onPostExecute then applies
 * them to the cached view, so onCreateView must have built the view before the task completes.
 */
package com.beldetec.app.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.data.dao.PrincipleDesk;
import com.app.utils.PicassoUtil;
import com.beldetec.app.AppointmentsActivity;
import com.beldetec.app.BeldetecApplication;
import com.beldetec.app.R;

public class PrincipleDeskFragment extends Fragment {

    public static final String TAG = "PrincipleDeskFragment";
    /**
     * Shown when parsing yields no data; name, photo and email then stay null.
     */
    private String description = "No Information added in this section.";
    private String name;
    private String profile_url;
    private String email_id;
    View rootView;

    public static PrincipleDeskFragment newInstance() {
        PrincipleDeskFragment fragment = new PrincipleDeskFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is reused across recreations, but the button listener is reset and the load
        // runs again on every onCreateView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_principledesk, container, false);
        }
        rootView.findViewById(R.id.btn_apponintment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AppointmentsActivity.class);
                startActivity(intent);
            }
        });
        new loadList().execute();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.principals_desk).toUpperCase());
    }

    class loadList extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            // The dialog shown here is dismissed only at the end of onPostExecute.
            pd = ProgressDialog.show(getActivity(), "", "Please wait");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A load whose fragment has left the screen (its activity was recreated) does nothing.
            if (!isAdded()) return null;
            // Fields are only replaced when parsing returns data, so a null result keeps the
            // previous or default values.
            PrincipleDesk principleDesk = PrincipleDesk.parse(getActivity());
            if (principleDesk != null) {
                name = principleDesk.getName();
                email_id = principleDesk.getEmail();
                profile_url = principleDesk.getProfilePic();
                description = principleDesk.getDescription();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Its dialog went with the activity's window, so nothing is shown or dismissed.
            if (!isAdded()) return;
            ((TextView) rootView.findViewById(R.id.txt_principle_name)).setText(name);
            WebView browser = (WebView)rootView.findViewById(R.id.webview);
            // The description is rendered as HTML, not as plain text.
            browser.loadData(description, "text/html; charset=utf-8", "utf-8");
            ((TextView) rootView.findViewById(R.id.txt_principle_details)).setText("Principal, " + BeldetecApplication.selectedStudentDetails.school_name + ", " + BeldetecApplication.selectedStudentDetails.school_city);
            rootView.findViewById(R.id.btn_email).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent emailIntent = new Intent(
                            android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/html");

                            // EXTRA_EMAIL takes an array of addresses; here it holds just the
                            // principal's.
                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                                    new String[] { email_id });

                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                            "\n" + "@Sent from beldetec app");
                    // The chooser lets the user pick which app sends the email.
                    startActivity(Intent.createChooser(emailIntent,
                            "Send Email"));
                }
            });
            Log.e("Princi image", " " + profile_url);
            PicassoUtil.with(getActivity()).loadCircular(profile_url, (ImageView) rootView.findViewById(R.id.icon));
            pd.dismiss();
        }
    }
}
