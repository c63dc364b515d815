/*
 * Value object for one video entry, with public fields read and written directly by callers such
 * as DBUtil. Each constructor fills a larger subset of fields, and fields it does not take keep
 * their defaults (null strings, 0 ints). No constructor sets type, so callers assign it
 * afterwards. toString serializes the object to JSON with Gson.
 */
package com.jalmeren.funny.bean;

import com.google.gson.Gson;

public class VideoInfo {

    public int type;
    public String title;
    public String url;
    public String id;
    public String imgUrl;
    public int width;
    public int height;

    /**
     * Argument order is id, url, title, which differs from the field order above; swapping them
     * stores values in the wrong fields.
     */
    public VideoInfo(String id, String url, String title) {
        super();
        this.url = url;
        this.title = title;
        this.id = id;
    }

    public VideoInfo(String id, String url, String title, String imgUrl) {
        super();
        this.url = url;
        this.title = title;
        this.id = id;
        this.imgUrl = imgUrl;
    }

    public VideoInfo(String id, String url, String title, String imgUrl, int width, int height) {
        super();
        this.url = url;
        this.title = title;
        this.id = id;
        this.imgUrl = imgUrl;
        this.width = width;
        this.height = height;
    }

    /**
     * Only the title is set; id and url stay null.
     */
    public VideoInfo(String title) {
        super();
        this.title = title;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
