/*
 * Groups dated holiday or exam rows into one card per calendar month. parse and parseExamTT read
 * HolidayTable or ExamTable and pass the rows to group with type 7 or 14, and that type becomes
 * the card's view type in CardAdapter. onBindViewHolder rebuilds the month's rows inside the card
 * on every bind.
 */
package com.app.data.dao;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.data.db.ExamTable;
import com.app.data.db.HolidayTable;
import com.app.utils.Const;
import com.beldetec.app.R;

import java.util.ArrayList;

/**
 * The holidays (type 7) or exams (type 14) of one month, as one card.
 */
public class HolidayMonth implements Const.RecordTypes {

    public int type;
    public String month, year;
    /**
     * Filled only by group, in the order the rows came.
     */
    public ArrayList<Holiday> holidays = new ArrayList<Holiday>();

    public HolidayMonth(int type, String month, String year) {
        this.type = type;
        this.month = month;
        this.year = year;
    }

    @Override
    public int getType() {
        return type;
    }

    public static ArrayList<HolidayMonth> parse(Context context) {
        return group(7, new HolidayTable(context).getList());
    }

    public static ArrayList<HolidayMonth> parseExamTT(Context context) {
        return group(14, new ExamTable(context).getList());
    }

    /**
     * The list is in date order, so a new group starts whenever month or year changes. Null
     * entries (rows that failed to parse) are skipped.
     */
    static ArrayList<HolidayMonth> group(int type, ArrayList<Holiday> list) {
        ArrayList<HolidayMonth> months = new ArrayList<HolidayMonth>();
        HolidayMonth last = null;
        // For rows of months A, A, B the loop makes two groups, A with two holidays and B with
        // one; rows out of order, as A, B, A, give three groups.
        for (Holiday h : list) {
            if (h == null) continue;
            // A group's month and year come from its first row and are compared with equals, so
            // that row's month and year must be non-null.
            if (last == null || !last.month.equals(h.month) || !last.year.equals(h.year)) {
                last = new HolidayMonth(type, h.month, h.year);
                months.add(last);
            }
            last.holidays.add(h);
        }
        return months;
    }

    public static class HolidayMonthViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_month;
        public LinearLayout ll_holidays;

        public HolidayMonthViewHolder(View itemView) {
            super(itemView);
            txt_month = (TextView) itemView.findViewById(R.id.txt_month);
            ll_holidays = (LinearLayout) itemView.findViewById(R.id.ll_holidays);
        }
    }

    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType, LayoutInflater inflator, Activity a) {
        return new HolidayMonthViewHolder(inflator.inflate(R.layout.list_item_holiday_month, parent, false));
    }

    /**
     * One row per holiday: day of month, weekday and title.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder h, int p, Activity a) {
        if (h instanceof HolidayMonthViewHolder) {
            HolidayMonthViewHolder holder = (HolidayMonthViewHolder) h;
            holder.txt_month.setText(month.toUpperCase() + " " + year);
            // A recycled card still holds the previous month's rows, so they are cleared before
            // this month's rows are added.
            holder.ll_holidays.removeAllViews();
            LayoutInflater inflator = LayoutInflater.from(a);
            for (Holiday holiday : holidays) {
                // Inflated against ll_holidays for its layout params but not attached, then added
                // once it is filled.
                View row = inflator.inflate(R.layout.list_item_holiday, holder.ll_holidays, false);
                ((TextView) row.findViewById(R.id.txt_day)).setText(holiday.date);
                ((TextView) row.findViewById(R.id.txt_weekday)).setText(holiday.dayString);
                ((TextView) row.findViewById(R.id.txt_title)).setText(holiday.title);
                holder.ll_holidays.addView(row);
            }
        }
    }
}
