/*
 * Holds one poll question with its answers as two parallel string lists, built by PollsTable or
 * read back from a Parcel. parse drops each stored poll whose key from
 * Utils.generateUniquePollsKey is set in PreferenceSettings. As record type 1 it gives CardAdapter
 * a card with the question and its count of answers. writeToParcel writes every field, so a copy
 * read back holds the same question, ids and answers.
 */
package com.app.data.dao;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.data.db.PollsTable;
import com.app.utils.Const;
import com.app.utils.PreferenceSettings;
import com.app.utils.Utils;
import com.beldetec.app.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An unanswered poll of the list. options and option_ids are parallel: index i in each belongs to
 * the same answer. id is the local row id (PollsTable.markAnswered), poll_id the server's.
 */
public class Poll implements Const.RecordTypes, Parcelable {

    public String question;
    public String poll_id;
    public int id;
    public ArrayList<String> options = new ArrayList<String>();
    /**
     * Initialised here so that both lists exist before the Parcel constructor fills them.
     */
    public ArrayList<String> option_ids = new ArrayList<String>();

    /**
     * Null entries of optionsList are skipped; title (PollsTable passes "") is not kept.
     */
    public Poll(String title, String question, String poll_id, int id, ArrayList<Options> optionsList) {
        this.question = question;
        this.poll_id = poll_id;
        this.id = id;
        // Each kept Options adds to both lists at once, which keeps them the same length; three
        // options with one null give two entries in each.
        for (Options o : optionsList) {
            if (o != null) {
                options.add(o.getOptiontitle());
                option_ids.add(o.getOptionId());
            }
        }
    }

    @Override
    public int getType() {
        return 1;
    }

    /** The stored polls less those answered here (their key set for the selected student). */
    public static ArrayList<Poll> parse(Context context) {
        ArrayList<Poll> polls = new PollsTable(context).getEventList();
        PreferenceSettings settings = PreferenceSettings.getInstance(context);
        // Removing through the iterator avoids the ConcurrentModificationException that
        // list.remove would cause inside a for-each loop.
        for (Iterator<Poll> i = polls.iterator(); i.hasNext(); )
            if (settings.getKey(Utils.generateUniquePollsKey(i.next())))
                i.remove();
        return polls;
    }

    public static class PollViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_title, txt_options;

        public PollViewHolder(View itemView) {
            super(itemView);
            txt_title = (TextView) itemView.findViewById(R.id.txt_title);
            txt_options = (TextView) itemView.findViewById(R.id.txt_options);
        }
    }

    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType, LayoutInflater inflator, Activity a) {
        return new PollViewHolder(inflator.inflate(R.layout.list_item_poll, parent, false));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder h, int p, Activity a) {
        if (h instanceof PollViewHolder) {
            PollViewHolder holder = (PollViewHolder) h;
            holder.txt_title.setText(question);
            // Three stored answers show as "3 Options"; the count leaves out any that were null in
            // the source list.
            holder.txt_options.setText(options.size() + " Options");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match Poll(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeStringList keeps each list's order, so the pairing of options and option_ids
        // survives the round trip.
        dest.writeString(question);
        dest.writeString(poll_id);
        dest.writeInt(id);
        dest.writeStringList(options);
        dest.writeStringList(option_ids);
    }

    public Poll(Parcel in) {
        question = in.readString();
        poll_id = in.readString();
        id = in.readInt();
        // readStringList fills the lists created by the field initialisers, which run before this
        // body.
        in.readStringList(options);
        in.readStringList(option_ids);
    }

    public static final Parcelable.Creator<Poll> CREATOR = new Parcelable.Creator<Poll>() {
        @Override
        public Poll createFromParcel(Parcel in) {
            return new Poll(in);
        }

        @Override
        public Poll[] newArray(int size) {
            return new Poll[size];
        }
    };
}
