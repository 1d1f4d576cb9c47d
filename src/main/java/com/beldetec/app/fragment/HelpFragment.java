/*
 * Shows the help and feedback page: HTML content in a WebView, plus a circular school logo. Each
 * onCreateView starts a loadList task. The task shows a progress dialog and parses Help on a
 * background thread into the content field. Then, on the main thread, it loads that HTML and the
 * logo into the view and dismisses the dialog.
 */
package com.beldetec.app.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.app.data.dao.Help;
import com.app.network.base.NetworkConfig;
import com.app.utils.PicassoUtil;
import com.beldetec.app.BeldetecApplication;
import com.beldetec.app.R;

public class HelpFragment extends Fragment {

    public static final String TAG = "HelpFragment";
    /**
     * Starts as "", so if Help.parse returns null the WebView loads an empty page, or the text
     * from an earlier load.
     */
    private String content = "";

    View rootView;

    public HelpFragment() {
    }

    public static HelpFragment newInstance() {
        HelpFragment fragment = new HelpFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in the field, so a later onCreateView on the same instance
        // returns that view and starts another load.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_about_us, container, false);
        }

        new loadList().execute();

        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.help_n_feedback).toUpperCase());
    }

    class loadList extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(getActivity(), "", "Please wait");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A load whose fragment has left the screen (its activity was recreated) does nothing.
            if (!isAdded()) return null;
            Help help = Help.parse(getActivity());
            if (help != null) {
                // Written on the background thread and read in onPostExecute, which runs after
                // doInBackground finishes.
                content = help.getContent();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Its dialog went with the activity's window, so nothing is shown or dismissed.
            if (!isAdded()) return;
            WebView wView = (WebView) rootView.findViewById(R.id.webview);
            wView.loadData(content, "text/html; charset=utf-8", "utf-8");
            // The logo URL is NetworkConfig.ImageURL followed by school_profile_pic of
            // BeldetecApplication.selectedStudentDetails.
            PicassoUtil.with(getActivity())
                    .loadCircular(NetworkConfig.ImageURL + BeldetecApplication.selectedStudentDetails.school_profile_pic,
                            (ImageView) rootView.findViewById(R.id.iv_school_logo));
            // The dialog is dismissed only after the page and the logo request have been issued.
            pd.dismiss();
        }
    }

}
