/*
 * Shows one poll passed in the arguments, lets the user pick one option, and posts that choice to
 * the server. The poll has two to five options, shown in five fixed frames. A single click
 * listener highlights the chosen frame and stores that option's id, taken from the view tag set at
 * creation. On a confirmed post it records the poll as answered in preferences and in PollsTable,
 * broadcasts a data-updated notice for type 1, and closes the activity.
 */
package com.beldetec.app.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.data.dao.Poll;
import com.app.data.db.PollsTable;
import com.app.network.base.BaseResponseListner;
import com.app.network.base.HTTPManager;
import com.app.network.base.NetworkConfig;
import com.app.utils.Const;
import com.app.utils.Logger;
import com.app.utils.PreferenceSettings;
import com.app.utils.Utils;
import com.beldetec.app.BeldetecApplication;
import com.beldetec.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PollsFragment extends Fragment {
    public static final String TAG = "PollsFragment";
    View rootView;
    Poll poll;
    /**
     * Empty means no option is chosen yet; submit refuses to post until a click sets it.
     */
    String answer = "";
    private ProgressDialog pd;
    boolean deeplinkCalled;


    /**
     * Clears every highlight first, so only the last clicked option stays marked.
     */
    View.OnClickListener listner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reset();
            // Reads the option id from the tag of the frame's first child, which must be the
            // txt_option view tagged in onCreateView.
            answer = (String) ((FrameLayout) v).getChildAt(0).getTag();
            ((FrameLayout) v).getChildAt(0).setBackgroundColor(getResources().getColor(R.color.selection));
        }
    };

    public static PollsFragment newInstance() {
        PollsFragment fragment = new PollsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.details_polls, container, false);
        // Requires a Poll under "content" whose options and option_ids are parallel lists with at
        // least two entries, or the get(1) calls fail.
        poll = getArguments().getParcelable("content");
        ((TextView) rootView.findViewById(R.id.txt_question)).setText(poll.question);
        ((TextView) rootView.findViewById(R.id.txt_option1)).setText(poll.options.get(0));
        rootView.findViewById(R.id.txt_option1).setTag(poll.option_ids.get(0));
        ((TextView) rootView.findViewById(R.id.txt_option2)).setText(poll.options.get(1));
        rootView.findViewById(R.id.txt_option2).setTag(poll.option_ids.get(1));

        rootView.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(answer)) {
                    Toast.makeText(getActivity(), "Please select an option.", Toast.LENGTH_SHORT).show();
                } else {
                    // Kept in a field so the network callbacks can dismiss it.
                    pd = ProgressDialog.show(getActivity(), "", "Please wait...");
                    HTTPManager http = new HTTPManager(getActivity());
                    // The answer is sent as URL path segments: school id, student id, poll id,
                    // chosen option id and device id, in that order.
                    http.queryPost(-1, NetworkConfig.URL + "poll/setPollanswer/" + BeldetecApplication.selectedStudentDetails.school_id + "/" + BeldetecApplication.selectedStudentDetails.student_id + "/" + poll.poll_id + "/" + answer + "/" + PreferenceSettings.getInstance(getActivity()).getDeviceID(), new BaseResponseListner() {
                        @Override
                        public void onSuccess(int reqCode, final String response) {
                            // The dialog, toasts and finish touch the UI, so they run on the UI
                            // thread. A fragment that has left its activity (it was recreated)
                            // has no UI to touch.
                            if (!isAdded()) return;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAdded()) return;
                                    pd.dismiss();
                                    boolean posted = false;
                                    try {
                                        JSONObject resp = new JSONObject(response);
                                        // Only status 1 means the answer was taken. On any other
                                        // status, or if JSON parsing fails, the poll stays
                                        // unanswered and open, as when the post fails.
                                        if (resp.getInt("status") == 1) {
                                            posted = true;
                                            Toast.makeText(getActivity(), resp.getString("response"), Toast.LENGTH_LONG).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (!posted) {
                                        Toast.makeText(getActivity(), "Unable to post your answer. Try again later.", Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                    // Saves the key Utils.generateUniquePollsKey builds for this
                                    // poll into preferences.
                                    PreferenceSettings.getInstance(getActivity()).setKey(Utils.generateUniquePollsKey(poll));

                                    PollsTable pt = new PollsTable(getActivity());
                                    // Marks the row by the poll's local id, not by poll_id, which
                                    // is the id sent to the server.
                                    pt.markAnswered(poll.id);
                                    // Broadcast to update list
                                    Intent intent = new Intent(Const.ACTION_DATA_UPDATED);
                                    // Type 1 is the poll type code, the same one used for the
                                    // POLLS tab.
                                    intent.putExtra("type", 1);
                                    getActivity().sendBroadcast(intent);

                                    // Closes the hosting activity once the answer is saved
                                    // locally.
                                    getActivity().finish();
                                }
                            });
                            Logger.logger("RESponse" + response);
                        }

                        @Override
                        public void onError(String errorStr, int error) {
                            // Skips the UI work when the fragment is no longer attached.
                            if (!isAdded()) return;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAdded()) return;
                                    pd.dismiss();
                                    Toast.makeText(getActivity(), "Unable to post your answer. Try again later.", Toast.LENGTH_LONG).show();
                                }
                            });

                        }
                    });
                }
            }
        });


        rootView.findViewById(R.id.framelayout1).setOnClickListener(listner);
        rootView.findViewById(R.id.framelayout2).setOnClickListener(listner);
        // Frames 3 to 5 are shown only when the poll has that many options, and only visible
        // frames get the click listener. Options beyond the fifth are not shown.
        if (poll.options.size() < 3) {
            rootView.findViewById(R.id.framelayout3).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.framelayout3).setOnClickListener(listner);
            ((TextView) rootView.findViewById(R.id.txt_option3)).setText(poll.options.get(2));
            rootView.findViewById(R.id.txt_option3).setTag(poll.option_ids.get(2));
        }
        if (poll.options.size() < 4) {
            rootView.findViewById(R.id.framelayout4).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.framelayout4).setOnClickListener(listner);
            ((TextView) rootView.findViewById(R.id.txt_option4)).setText(poll.options.get(3));
            rootView.findViewById(R.id.txt_option4).setTag(poll.option_ids.get(3));
        }
        if (poll.options.size() < 5) {
            rootView.findViewById(R.id.framelayout5).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.framelayout5).setOnClickListener(listner);
            ((TextView) rootView.findViewById(R.id.txt_option5)).setText(poll.options.get(4));
            rootView.findViewById(R.id.txt_option5).setTag(poll.option_ids.get(4));
        }
        return rootView;
    }

    /**
     * Resets all five option views, hidden ones included, to the unselected background.
     */
    void reset() {
        rootView.findViewById(R.id.txt_option1).setBackgroundColor(getResources().getColor(R.color.app_bg_gray_2));
        rootView.findViewById(R.id.txt_option2).setBackgroundColor(getResources().getColor(R.color.app_bg_gray_2));
        rootView.findViewById(R.id.txt_option3).setBackgroundColor(getResources().getColor(R.color.app_bg_gray_2));
        rootView.findViewById(R.id.txt_option4).setBackgroundColor(getResources().getColor(R.color.app_bg_gray_2));
        rootView.findViewById(R.id.txt_option5).setBackgroundColor(getResources().getColor(R.color.app_bg_gray_2));
    }

    @Override
    public void onStart() {
        super.onStart();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("POLLS");
    }

}
