/*
 * Pairs a header string, and an optional comment, with a JSONArray of items.
 */
package com.brirovex.mob;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class Group {
    public String header = "";
    /**
     * The reference is final and starts empty; no constructor fills it.
     */
    public final List<String> children = new ArrayList<String>();
    public JSONArray jsonArray = new JSONArray();
    public String comment = "";

    /**
     * With this constructor, comment keeps its default of "".
     */
    public Group(String header, JSONArray jsonArray) {
        this.header = header;
        this.jsonArray = jsonArray;
    }

    public Group(String header, String comment, JSONArray jsonArray) {
        this.header = header;
        this.comment = comment;
        this.jsonArray = jsonArray;
    }

    public JSONArray getJSONArray() {
        return jsonArray;
    }

    public void setJSONArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }
}
