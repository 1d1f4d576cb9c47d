/*
 * Builds a section from a JSON object by reading its "section" and "section_id" strings; if a key
 * is missing, that field stays null and the stack trace is printed.
 */
package com.app.data.dao;

import org.json.JSONException;
import org.json.JSONObject;

public class Section {
    public String sectionName;
    public String sectionId;

    Section(JSONObject ob){
        try {
            this.sectionName = ob.getString("section");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.sectionId = ob.getString("section_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
