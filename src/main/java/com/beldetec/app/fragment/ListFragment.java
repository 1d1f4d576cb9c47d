/*
 * Shows one section's records in a RecyclerView, the section being picked by the int type given to
 * newInstance. Each load runs a loadList task: onPreExecute shows the progress bar and starts a
 * fresh list, doInBackground parses the records for the type, and onPostExecute stores that list
 * in the field and sets a new CardAdapter on it. A receiver, registered in onCreateView and
 * unregistered in onDestroyView, starts a reload on ACTION_DATA_UPDATED. When the broadcast's type
 * matches, it also sets pendingaction so the next background pass fetches leaves before parsing.
 */
package com.beldetec.app.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.app.adapters.CardAdapter;
import com.app.data.dao.AbsenseNote;
import com.app.data.dao.Announcement;
import com.app.data.dao.GalleryAlbum;
import com.app.data.dao.HolidayMonth;
import com.app.data.dao.NewsLetter;
import com.app.data.dao.Notice;
import com.app.data.dao.Poll;
import com.app.data.dao.Syllabus;
import com.app.data.dao.TimetableDay;
import com.app.network.UpdateStudentData;
import com.app.network.base.HTTPManager;
import com.app.utils.Const;
import com.beldetec.app.DetailsActivity;
import com.beldetec.app.GalleryDetailsActivity;
import com.beldetec.app.BeldetecApplication;
import com.beldetec.app.R;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class ListFragment extends Fragment {
    public static final String TAG = "ListFragment";

    /**
     * The type is kept only in the field, not in the arguments Bundle, so an instance made by the
     * no-argument constructor keeps type 0, which no case in loadList handles, and shows an empty
     * list.
     */
    public static ListFragment newInstance(int type) {
        ListFragment fragment = new ListFragment(type);
        return fragment;
    }
    public ListFragment() {
    }
    public ListFragment(int type) {
        this.type = type;
    }

    /**
     * Set on the main thread by the receiver and read and cleared by the next loadList on its
     * background thread, so only one load makes the fetch call for each matching broadcast.
     */
    String pendingaction = null;
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("Load", "BR received");
            // A missing "type" extra reads as 0: a broadcast with type 11 on a type-11 fragment
            // sets pendingaction and reloads, while a broadcast with type 0 or no type reloads
            // every fragment without the fetch.
            if (Const.ACTION_DATA_UPDATED.equals(intent.getAction()) && intent.getIntExtra("type", 0) == type) {
                pendingaction = intent.getAction();
                new loadList().execute();
            } else if (Const.ACTION_DATA_UPDATED.equals(intent.getAction()) && intent.getIntExtra("type", 0) == 0) {
                 new loadList().execute();
            }
        }
    };
    int type;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver is registered once per created view; onDestroyView removes it, so a view
        // destroyed and recreated does not stack two registrations.
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        init(rootView);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Const.ACTION_DATA_UPDATED);
        getActivity().registerReceiver(receiver, filter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    View rootView;
    RecyclerView rView;

    void init(View view) {
        rView = (RecyclerView) view.findViewById(R.id.list);


        // Type 5 holds gallery albums, laid out three per row; every other type gets a single
        // column.
        if (this.type == 5) {
            GridLayoutManager llm = new GridLayoutManager(getActivity(), 3);
            rView.setLayoutManager(llm);
        } else {
            // use a linear layout manager
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            rView.setLayoutManager(llm);
        }

        // load the records in the background; the adapter is set when done
        new loadList().execute();
    }

    ArrayList<Object> list;

    /**
     * Runs once per init and once per accepted broadcast, so two loads can overlap; whichever
     * finishes last sets the adapter shown.
     */
    class loadList extends AsyncTask<Void, Void, Void> {
        // Each load fills a list of its own, so an earlier load or the adapter showing its list is
        // never changed by a later one; the field takes it over in onPostExecute.
        ArrayList<Object> list;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            list = new ArrayList<Object>();
            // The bar stays visible until onPostExecute hides it, which it skips when the fragment
            // is no longer added.
            rootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A load whose fragment has left the screen (another section was opened) does nothing.
            if (!isAdded()) return null;
            // The fetch call finishes before the switch below runs, so the parse for this type
            // comes after it on the same background thread.
            if (Const.ACTION_DATA_UPDATED.equals(pendingaction)) {
                UpdateStudentData.fetchLeaves(getActivity(), new HTTPManager(getActivity()), BeldetecApplication.selectedStudentDetails);
                pendingaction = null;
            }
            switch (type) {
                case 1:
                    list.addAll(Poll.parse(getActivity()));
                    break;

                case 2:
                    ArrayList<Announcement> announcements = Announcement.parse(getActivity());
                    list.addAll(announcements);
                    Bundle args = getArguments();
                    // The "message" argument is matched by lower-cased substring: with message
                    // "Reminder: Sports Day" and a title "sports day", that announcement's details
                    // open; only the first match opens.
                    if (args != null && args.containsKey("message")) {
                        String msg = args.getString("message").toLowerCase();
                        for (Announcement announcement : announcements) {
                            if (msg.contains(announcement.title.toLowerCase())) {
                                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                                intent.putExtra("type", 2);
                                intent.putExtra("content", announcement);
                                startActivity(intent);
                                break;
                            }
                        }
                        // Removing the key makes later reloads of the same fragment, such as those
                        // from broadcasts, list the records without reopening the details screen.
                        args.remove("message");
                    }
                    break;
                case 5:
                    list.addAll(GalleryAlbum.parse(getActivity()));
                    break;
                case 4:
                    list.addAll(TimetableDay.parse(getActivity()));
                    break;
                case 7:
                    list.addAll(HolidayMonth.parse(getActivity()));
                    break;
                case 14:
                    list.addAll(HolidayMonth.parseExamTT(getActivity()));
                    break;
                case 11:
                    list.addAll(Notice.parse(getActivity()));

                    break;
                case 10:
                    list.addAll(Syllabus.parse(getActivity()));

                    break;
                case 9:
                    list.addAll(AbsenseNote.parse(getActivity()));

                    break;
                case 8:
                    ArrayList<NewsLetter> newsLetters = NewsLetter.parse(getActivity());
                    list.addAll(newsLetters);
                    Bundle newsLetterArgs = getArguments();
                    // Same title matching as for announcements, but the detail screen is opened
                    // with type 8 and a newsletter as content.
                    if (newsLetterArgs != null && newsLetterArgs.containsKey("message")) {
                        String msg = newsLetterArgs.getString("message").toLowerCase();
                        for (NewsLetter newsLetter : newsLetters) {
                            if (msg.contains(newsLetter.title.toLowerCase())) {
                                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                                intent.putExtra("type", 8);
                                intent.putExtra("content", newsLetter);
                                startActivity(intent);
                                break;
                            }
                        }
                        // Cleared for the same reason as the announcement message, so the
                        // newsletter opens at most once per message.
                        newsLetterArgs.remove("message");
                    }
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!isAdded()) return;
            // Here list is the task's own list, which shadows the field; the click listener below
            // also reads the task's list, so taps index the same list the adapter was given.
            ListFragment.this.list = list;
            rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
            CardAdapter adapter = new CardAdapter(getActivity(), list, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // only these record types have a details screen; gallery albums open their own one
                    switch (((Const.RecordTypes) list.get(i)).getType()) {
                        case 1:
                        case 4:
                        case 2:
                        case 5:
                        case 11:
                        case 8:
                            Intent intent = null;
                            // Gallery albums open GalleryDetailsActivity, and the other listed
                            // types open DetailsActivity, each given the record's type.
                            if (((Const.RecordTypes) list.get(i)).getType() == 5) {
                                intent = new Intent(getActivity(), GalleryDetailsActivity.class);
                            } else {
                                intent = new Intent(getActivity(), DetailsActivity.class);
                            }
                            intent.putExtra("type", ((Const.RecordTypes) list.get(i)).getType());
                            // The record goes in as a Parcelable extra, so each type handled here
                            // must implement Parcelable as well as Const.RecordTypes, or this cast
                            // throws.
                            intent.putExtra("content", (Parcelable) list.get(i));
                            startActivity(intent);
                            break;
                    }
                }
            });
            // A new adapter replaces the previous one on each load, so the view shows only the
            // latest list and older lists are dropped with their adapters.
            rView.setAdapter(adapter);
        }
    }

}
