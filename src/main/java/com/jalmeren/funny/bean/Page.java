/*
 * Plain holder pairing a page number with an end page; both fields are public and can be changed
 * after construction.
 */
package com.jalmeren.funny.bean;

public class Page {

    public int mPage;
    public int end_page;

    public Page(int page, int end_page) {
        this.mPage = page;
        this.end_page = end_page;
    }

}
