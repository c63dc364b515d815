/*
 * Holds at most one reset listener and one data listener in an eagerly built singleton; each
 * setter replaces the previous listener, and callers read it back through the getter and must
 * allow for null.
 */
package com.jalmeren.funny.utils;

/**
 * Process-wide holder of one reset listener (MainActivity) and one data listener (CacheActivity).
 */
public class BusUtils {

    public interface OnResetListener {
        void onReset(int type);
    }

    public interface OnDataListener {
        void onRefresh();

        void onInsert();
    }

    /**
     * Built when the class loads, so get never races on construction.
     */
    private static final BusUtils instance = new BusUtils();

    private OnResetListener onResetListener;
    private OnDataListener onDataListener;

    private BusUtils() {
    }

    public static BusUtils get() {
        return instance;
    }

    public void setOnResetListener(OnResetListener listener) {
        onResetListener = listener;
    }

    public OnResetListener getOnResetListener() {
        return onResetListener;
    }

    public void setOnDataListener(OnDataListener listener) {
        onDataListener = listener;
    }

    public OnDataListener getOnDataListener() {
        return onDataListener;
    }
}
