/*
 * Category record with an id, name, status flag and a list of subcategories, each a map of string
 * keys to string values; toString renders the whole object as JSON.
 */
package com.jalmeren.funny.bean;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;

public class VideoCates {

    public String id;
    public String name;
    public boolean status;
    public ArrayList<Map<String, String>> sub_cate = new ArrayList<Map<String, String>>();

    public VideoCates() {
    }

    @Override
    public String toString() {
        // A new Gson is built on each call; sub_cate starts as an empty list rather than null, so
        // it is never missing from the output.
        return new Gson().toJson(this);
    }

}
