/*
 * Lists events in a RecyclerView and opens one in DetailsActivity when it is tapped or named by
 * the fragment's arguments. onCreateView registers a broadcast receiver and starts a loadList
 * task, and onDestroyView unregisters the receiver, so each created view holds one registration.
 * loadList reads events on a background thread and then builds the adapter. After that it handles
 * a "content" argument, which opens that event once, or a "message" argument, which opens the
 * first event whose title the message contains. The receiver starts a fresh load when the data
 * changes.
 */
package com.beldetec.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.app.adapters.CardAdapter;
import com.app.data.dao.Event;
import com.app.utils.Const;
import com.beldetec.app.DetailsActivity;
import com.beldetec.app.R;

import java.util.ArrayList;

public class EventsFragment extends Fragment {


    public static final String TAG = "EventsFragment";
    View rootView;
    /**
     * The list from the latest finished load, which replaces the previous one in onPostExecute.
     */
    ArrayList<Object> list;
    /**
     * Keeps a "content" deep link from opening again on later reloads, in addition to the argument
     * being removed after use.
     */
    boolean deeplinkCalled;
    public EventsFragment() {
        // Required empty public constructor
    }

    public static EventsFragment newInstance() {
        EventsFragment fragment = new EventsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Const.ACTION_DATA_UPDATED);
        // This registration is paired with the unregister call in onDestroyView, so creating the
        // view again registers the receiver again.
        getActivity().registerReceiver(receiver, filter);
        new loadList().execute();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.events).toUpperCase());
    }


    class loadList extends AsyncTask<Void, Void, Void> {
        ArrayList<Object> list;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each load fills a fresh list of its own, which the field takes over in onPostExecute.
            // An adapter from an earlier load keeps the list it was given.
            list = new ArrayList<>();
            rootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread. Only the list is filled here, and views are touched in
            // onPostExecute. A load whose fragment has left the screen does nothing.
            if (!isAdded()) return null;
            list.addAll(Event.parse(getActivity()));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!isAdded()) return;
            EventsFragment.this.list = list;
            rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
            RecyclerView rView = (RecyclerView) rootView.findViewById(R.id.list);
            // use a linear layout manager
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            rView.setLayoutManager(llm);
            // specify an adapter
            CardAdapter adapter = new CardAdapter(getActivity(), list, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(getActivity(), DetailsActivity.class);
                    // The type value 3 is also what the receiver checks on ACTION_DATA_UPDATED
                    // before it reloads.
                    intent.putExtra("type", 3);
                    intent.putExtra("content", (Event) list.get(i));
                    startActivity(intent);
                }
            });
            rView.setAdapter(adapter);

            // The deep link takes precedence over "message". The content is removed after use, so
            // the else branch does not run for the same arguments.
            if(getArguments() != null && getArguments().containsKey("content") && !deeplinkCalled) {
                deeplinkCalled = true;
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("content",  (Event) getArguments().getParcelable("content"));
                startActivity(intent);
                getArguments().remove("content");
            }else if(getArguments() != null && getArguments().containsKey("message")) {
                // For example, the message "Reminder: Sports Day tomorrow" matches an event titled
                // "Sports Day" once both are lowercased. Only the first match in list order opens,
                // and if nothing matches no screen opens. The message is removed either way.
                String msg = getArguments().getString("message").toLowerCase();
                Event event = null;
                for (Object item: list){
                    if(msg.contains(((Event)item).title.toLowerCase())){
                        event = ((Event)item);
                        Intent intent = new Intent(getActivity(), DetailsActivity.class);
                        intent.putExtra("type", 3);
                        intent.putExtra("content",  event);
                        startActivity(intent);
                        break;
                    }
                }

                getArguments().remove("message");
            }
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This reloads for ACTION_DATA_UPDATED with type 3, or for any intent whose type is 0
            // or absent, because a missing extra defaults to 0.
            if (((Const.ACTION_DATA_UPDATED.equals(intent.getAction())
                    && (intent.getIntExtra("type", 0) == 3))) ||  intent.getIntExtra("type", 0) == 0)
                new loadList().execute();
        }
    };
}
