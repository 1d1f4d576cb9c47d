/*
 * Loads leave-application records from a private app file and turns them into objects for list
 * cards, and supplies the RecyclerView holder that shows them. parse reads the whole file as text
 * and expects a JSON object whose "response" array holds entries with title, reason and
 * leave_date. It builds one AbsenseNote per entry, and the constructor splits the date into a
 * two-digit day and a month name. The view holder looks up its four text views once, and reset
 * blanks them before a row is reused.
 */
package com.app.data.dao;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.adapters.CardAdapter;
import com.app.utils.Const;
import com.beldetec.app.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class AbsenseNote implements Const.RecordTypes {
	public String title;
	public String description;
	public String day;
	public String month;

	/**
	 * date must be yyyy-MM-dd, or parse throws ParseException. The day keeps its leading zero, and
	 * the month is the full month name in the default locale, so a month field of 03 gives March
	 * in English.
	 */
	public AbsenseNote(String title, String desc, String date) throws ParseException {
		SimpleDateFormat datef = new SimpleDateFormat("yyyy-MM-dd");
		Date d = datef.parse(date);
		SimpleDateFormat dd = new SimpleDateFormat("dd");
		day = dd.format(d);
		SimpleDateFormat m = new SimpleDateFormat("MMMM");
		month = m.format(d);
		this.title = title;
		this.description = desc;
	}

	@Override
	public int getType() {
		return 9;
	}

	public static ArrayList<AbsenseNote> parse(Context context) {
		ArrayList<AbsenseNote> notes = new ArrayList<>();
		BufferedReader reader = null;
		try {
			InputStream is = context.openFileInput("leave-application-history");
			reader = new BufferedReader(new InputStreamReader(is));
			CardAdapter.getCurrentDay();
			String json = "";
			char[] buff = new char[100];
			// read returns -1 at end of stream, which stops the loop. Each pass appends up to 100
			// characters, and JSON parsing waits until the whole file has been read.
			for (int len = reader.read(buff); len > 0; len = reader.read(buff)) {
				json = json + new String(buff, 0, len);
			}
			JSONObject jsonobj = new JSONObject(json);
			JSONArray array = jsonobj.getJSONArray("response");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = (JSONObject) array.get(i);
				// The try around each entry means a missing key or an unparsable date drops only
				// that entry. Any earlier failure, such as a missing file, returns whatever notes
				// were collected so far, possibly none.
				try {
					AbsenseNote note = new AbsenseNote(	obj.getString("title"),
							                            obj.getString("reason"),
							                            obj.getString("leave_date"));
					notes.add(note);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		} finally {
			// The reader is null when openFileInput itself threw, hence the check before close.
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {

			}
		}

		return notes;
	}

	public static class AbsenseNoteViewHolder extends RecyclerView.ViewHolder {
		public TextView txt_day;
		public TextView txt_month;
		public TextView txt_title;
		public TextView txt_description;

		public void reset() {
			txt_day.setText("");
			txt_month.setText("");
			txt_title.setText("");
			txt_description.setText("");
		}

		public AbsenseNoteViewHolder(View itemView) {
			super(itemView);
			txt_day = (TextView) itemView.findViewById(R.id.txt_absense_day);
			txt_month = (TextView) itemView.findViewById(R.id.txt_absense_month);
			txt_title = (TextView) itemView.findViewById(R.id.txt_title);
			txt_description = (TextView) itemView.findViewById(R.id.txt_description);
		}
	}
}
