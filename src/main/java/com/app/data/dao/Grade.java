/*
 * Builds a grade and its list of Section objects from one JSON object.
 */
package com.app.data.dao;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Grade {
    public String gradeId;
    public String gradeName;
    public ArrayList<Section> sections;
    /**
     * Each key is read in its own try, so a missing grade or grade_id leaves only that field null.
     * Without "sections" the list stays null. If an element fails partway, the sections built
     * before it are kept.
     */
    public Grade (JSONObject object){
        try {
            gradeName = object.getString("grade");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            gradeId = object.getString("grade_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONArray array= object.getJSONArray("sections");
            sections = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                sections.add(new Section(array.getJSONObject(i)));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
