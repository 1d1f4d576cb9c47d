/*
 * Shows a mixed list of records in a RecyclerView, using each record's getType() value as the view
 * type. onCreateViewHolder inflates announcement and absence-note cards itself and, for any other
 * type, asks the first record of that type in the list for a new holder. onBindViewHolder then
 * dispatches on the record's class: it fills those two kinds directly and hands the rest to the
 * record's own onBindViewHolder. Clicks on any card go to the supplied OnItemClickListener. The
 * static members give weekday names, per-day colour palettes and today's weekday.
 */
package com.app.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.app.data.dao.AbsenseNote;
import com.app.data.dao.Announcement;
import com.app.data.dao.Appointment;
import com.app.data.dao.Event;
import com.app.data.dao.GalleryAlbum;
import com.app.data.dao.HolidayMonth;
import com.app.data.dao.NewsLetter;
import com.app.data.dao.Notice;
import com.app.data.dao.Poll;
import com.app.data.dao.Syllabus;
import com.app.data.dao.TimetableDay;
import com.app.utils.Const;
import com.app.utils.DayUtil;
import com.beldetec.app.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The card list of every screen. The view type is the record type; each record makes and fills
 * its own card, except announcements and absence notes, whose cards are made here.
 */
public class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Monday comes first so that getCurrentDay's index arithmetic lands on the right name;
     * colorCodes has one row for each entry here, seven rows of four colours.
     */
    public static final String[] days = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    /**
     * One palette per entry of days, hex colours without '#'.
     */
    public static final String[][] colorCodes = {
            {"EF5350", "EC407A", "F06292", "E57373"},
            {"AB47BC", "7E57C2", "9575CD", "BA68C8"},
            {"5C6BC0", "42A5F5", "64B5F6", "7986CB"},
            {"26A69A", "66BB6A", "81C784", "4DB6AC"},
            {"FFA726", "FF7043", "FF8A65", "FFB74D"},
            {"8D6E63", "A1887F", "BCAAA4", "795548"},
            {"78909C", "90A4AE", "B0BEC5", "607D8B"}};

    Activity activity;
    /**
     * This is the caller's list itself, not a copy: counts, view types and items are all read from
     * it, so it must change only together with a notify call to the adapter.
     */
    ArrayList<Object> list;
    /**
     * May be null; clicks are then ignored.
     */
    AdapterView.OnItemClickListener listener;
    LayoutInflater inflator;

    public CardAdapter(Activity activity, ArrayList<Object> list, AdapterView.OnItemClickListener listener) {
        this.activity = activity;
        this.list = list;
        this.listener = listener;
        inflator = LayoutInflater.from(activity);
    }

    /**
     * Today's name as in days.
     */
    public static String getCurrentDay() {
        // DAY_OF_WEEK is 1 for Sunday, so Monday (2) maps to index 0
        return days[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7];
    }

    /**
     * The day followed by its superscript suffix, as HTML: "3" gives "3<sup><small>rd</small></sup>".
     */
    public static String formatDayStr(String day) {
        return day + "<sup><small>" + DayUtil.getDayExt(day) + "</small></sup>";
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every element must implement Const.RecordTypes or this cast throws. The number it
        // returns, such as 3 for an Event or 11 for a Notice, is the view type that RecyclerView
        // groups recycled holders by.
        return ((Const.RecordTypes) list.get(position)).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 2 and 9 are inflated here; every other type asks a record for its own holder.
        if (viewType == 2) {
            return new Announcement.AnnouncementViewHolder(inflator.inflate(R.layout.list_item_announcement, parent, false), true);
        }
        if (viewType == 9) {
            return new AbsenseNote.AbsenseNoteViewHolder(inflator.inflate(R.layout.list_item_absense_note, parent, false));
        }
        // any record of this type makes the card
        Object o = null;
        // Finds the first record whose getType() equals viewType; that record only supplies the
        // layout, and the item actually shown is filled later in onBindViewHolder.
        for (Object item : list) {
            if (((Const.RecordTypes) item).getType() == viewType) {
                o = item;
                break;
            }
        }
        if (o instanceof Poll) return ((Poll) o).getViewHolder(parent, viewType, inflator, activity);
        if (o instanceof Event) return ((Event) o).getViewHolder(parent, viewType, inflator, activity);
        if (o instanceof TimetableDay) return ((TimetableDay) o).getViewHolder(parent, viewType, inflator, activity);
        if (o instanceof GalleryAlbum) return ((GalleryAlbum) o).getViewHolder(parent, viewType, inflator, activity);
        if (o instanceof HolidayMonth) return ((HolidayMonth) o).getViewHolder(parent, viewType, inflator, activity);
        if (o instanceof NewsLetter) return ((NewsLetter) o).getViewHolder(parent, viewType, inflator, activity);
        if (o instanceof Syllabus) return ((Syllabus) o).getViewHolder(parent, viewType, inflator, activity);
        if (o instanceof Notice) return ((Notice) o).getViewHolder(parent, viewType, inflator, activity);
        // A type not matched by any class above is treated as an Appointment, so no other record
        // class may use these view types.
        return ((Appointment) o).getViewHolder(parent, viewType, inflator, activity);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Object o = list.get(position);
        if (o instanceof Announcement) {
            Announcement a = (Announcement) o;
            Announcement.AnnouncementViewHolder h = (Announcement.AnnouncementViewHolder) holder;
            // Holders are recycled between items of the same view type, so reset() runs before the
            // new record's text is set.
            h.reset();
            h.txt_announcement_day.setText(a.day);
            h.txt_announcement_month.setText(a.month.toUpperCase());
            h.txt_title.setText(a.title);
            h.txt_description.setText(a.description);
        } else if (o instanceof AbsenseNote) {
            AbsenseNote n = (AbsenseNote) o;
            AbsenseNote.AbsenseNoteViewHolder h = (AbsenseNote.AbsenseNoteViewHolder) holder;
            h.reset();
            h.txt_day.setText(n.day);
            h.txt_month.setText(n.month.toUpperCase());
            h.txt_title.setText(n.title);
            h.txt_description.setText(n.description);
        } else if (o instanceof Poll) {
            ((Poll) o).onBindViewHolder(holder, position, activity);
        } else if (o instanceof Event) {
            ((Event) o).onBindViewHolder(holder, position, activity);
        } else if (o instanceof TimetableDay) {
            ((TimetableDay) o).onBindViewHolder(holder, position, activity);
        } else if (o instanceof GalleryAlbum) {
            ((GalleryAlbum) o).onBindViewHolder(holder, position, activity);
        } else if (o instanceof HolidayMonth) {
            ((HolidayMonth) o).onBindViewHolder(holder, position, activity);
        } else if (o instanceof NewsLetter) {
            ((NewsLetter) o).onBindViewHolder(holder, position, activity);
        } else if (o instanceof Syllabus) {
            ((Syllabus) o).onBindViewHolder(holder, position, activity);
        } else if (o instanceof Notice) {
            ((Notice) o).onBindViewHolder(holder, position, activity);
        } else if (o instanceof Appointment) {
            ((Appointment) o).onBindViewHolder(holder, position, activity);
        }
        // A new listener is set on each bind, replacing the one left by the item this holder
        // showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, since
                // items can move after binding; NO_POSITION means the holder no longer maps to an
                // item, and the click is dropped.
                int p = holder.getAdapterPosition();
                if (listener != null && p != RecyclerView.NO_POSITION) {
                    // No AdapterView exists here, so null is passed as the parent and the position
                    // doubles as the id.
                    listener.onItemClick(null, v, p, p);
                }
            }
        });
    }
}
