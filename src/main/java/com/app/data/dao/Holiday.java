/*
 * Holiday record whose fields Gson maps from holiday_name, holiday_date and the other keys named
 * in @SerializedName. A constructor also exists that breaks a yyyy-MM-dd date into display strings
 * for the day, weekday, month and year.
 */
package com.app.data.dao;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.app.utils.Const;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Holiday implements Const.RecordTypes {


	/**
	 * Fixed record-type code required by Const.RecordTypes.
	 */
	@Override
	public int getType() {
		return 7;
	}

	public String getUpdatedAT() {
		return updatedAT;
	}

	public void setUpdatedAT(String updatedAT) {
		this.updatedAT = updatedAT;
	}

	public String getExamtitle() {
		return examtitle;
	}

	public void setExamtitle(String examtitle) {
		this.examtitle = examtitle;
	}

	public String getExamdate() {
		return examdate;
	}

	public void setExamdate(String examdate) {
		this.examdate = examdate;
	}

	@SerializedName("id")
	public String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	@SerializedName("updated_on")
	public String updatedAT;
	@SerializedName("subject_title")
	public String examtitle;
	@SerializedName("exam_date")
	public String examdate;
	@SerializedName("status")
	public String status;
	@SerializedName("holiday_name")
	public String title;
	/**
	 * When Gson fills this field it holds the raw holiday_date text. The constructor stores only
	 * the two-digit day of the month here, so its format depends on how the object was made.
	 */
	@SerializedName("holiday_date")
	public String date;
	public String dayString;
	public String year , month;
	/**
	 * Month as a number, so a month field of 03 gives 3.
	 */
	public int monthCompare;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * date must match yyyy-MM-dd, or parse throws. The year field is taken from the parsed date.
	 * EEE gives the abbreviated weekday, upper-cased, and MMMM the full month name in the default
	 * locale.
	 */
	public Holiday(String name, String date , int year) throws Exception {
		this.title = name;
		SimpleDateFormat datef = new SimpleDateFormat("yyyy-MM-dd");
		Date d = datef.parse(date);
		SimpleDateFormat dd = new SimpleDateFormat("dd");
		this.date = dd.format(d);
		SimpleDateFormat ddd = new SimpleDateFormat("EEE");
		dayString = ddd.format(d).toUpperCase();
		SimpleDateFormat m = new SimpleDateFormat("MMMM");
		month = m.format(d);
		SimpleDateFormat m1 = new SimpleDateFormat("MM");
		monthCompare = Integer.parseInt(m1.format(d));
		SimpleDateFormat y = new SimpleDateFormat("yyyy");
		this.year = y.format(d);

	}

	public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType, LayoutInflater inflator, Activity activity) {
		return null;
	}

	public void onBindViewHolder(RecyclerView.ViewHolder h, int p, Activity activity) {
	}

}
