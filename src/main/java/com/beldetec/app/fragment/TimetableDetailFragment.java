/*
 * Lists one day's subjects as colored cards, taking the day from the "content" argument. The day's
 * name selects a color palette from CardAdapter by matching it against CardAdapter.days, falling
 * back to the first palette. The palette is expanded into a color list by position: forward,
 * reversed, then forward again. DayAdapter paints card n with color n, except "BREAK" cards, which
 * are white.
 */
package com.beldetec.app.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.adapters.CardAdapter;
import com.app.data.dao.TimetableDay;
import com.beldetec.app.R;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class TimetableDetailFragment extends Fragment {

    public static final String TAG = "TimeTableFragment";
    View rootView;
    /**
     * Static, so all instances share one list; each init clears and refills it for the latest day
     * shown.
     */
    static ArrayList<Integer> colors = new ArrayList<Integer>();
    RecyclerView rView;
    TimetableDay day;

    public static TimetableDetailFragment newInstance() {
        TimetableDetailFragment fragment = new TimetableDetailFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        init(rootView);
        return rootView;
    }

    void init(View v) {
        rView = (RecyclerView) v.findViewById(R.id.list);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rView.setLayoutManager(llm);
        // Requires a TimetableDay under "content" in the arguments.
        day = getArguments().getParcelable("content");
        DayAdapter adapter = new DayAdapter();
        rView.setAdapter(adapter);

        // Calculate color schemes
        int colorIndex = 0;
        for (int i = 0; i < CardAdapter.days.length; i++) {
            if (day.day.equalsIgnoreCase(CardAdapter.days[i])) {
                colorIndex = i;
                break;
            }
        }

        // Cleared so that colors from a previously shown day do not remain ahead of this day's.
        colors.clear();
        // Day's colours in order
        for (int i = 0; i < CardAdapter.colorCodes[colorIndex].length; i++) {
            // Codes are stored without '#', so it is prepended before parsing.
            colors.add(Color.parseColor("#" + CardAdapter.colorCodes[colorIndex][i]));
        }

        // Then reversed
        for (int i = CardAdapter.colorCodes[colorIndex].length - 1; i >= 0; i--) {
            colors.add(Color.parseColor("#" + CardAdapter.colorCodes[colorIndex][i]));
        }

        // Then in order again
        for (int i = 0; i < CardAdapter.colorCodes[colorIndex].length; i++) {
            colors.add(Color.parseColor("#" + CardAdapter.colorCodes[colorIndex][i]));
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(day.day);
    }

    public class DayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        LayoutInflater inflator;

        @Override
        public int getItemCount() {
            return day.subjects.size();
        }

        @Override
        public int getItemViewType(int position) {
            // All rows use one layout, so a single view type is enough.
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Created once from the first parent's context and reused for later rows.
            if (inflator == null) {
                inflator = LayoutInflater.from(parent.getContext());
            }
            return new TimeTableDayHolder(inflator.inflate(R.layout.list_item_timetable, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TimeTableDayHolder) holder).title.setText(day.subjects.get(position));

            // An exact, case-sensitive match. A break still uses its position, so the colors after
            // it stay aligned with their positions.
            if (day.subjects.get(position).equals("BREAK")) {
                ((CardView)((TimeTableDayHolder) holder).itemView).setCardBackgroundColor(Color.WHITE);
            } else {
                ((CardView)((TimeTableDayHolder) holder).itemView).setCardBackgroundColor(colors.get(position));
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        /**
         * The row layout's root must be a CardView, since binding casts itemView to set its
         * background.
         */
        public class TimeTableDayHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView title;
            TimeTableDayHolder(View v) {
                super(v);
                itemView = v;
                title = (TextView) v.findViewById(R.id.title);
            }
        }
    }
}
