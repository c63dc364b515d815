/*
 * Builds a toast whose view is inflated from the app's layout, with the message written into its
 * tv_tips text view.
 */
package com.jalmeren.funny.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmeren.funny.R;

/**
 * Toast with the app's own look (layout view_tips_toast: white text on a dark background).
 */
public class TipsToast extends Toast {

    public TipsToast(Context context) {
        super(context);
    }

    public static TipsToast makeText(Context context, String text, int duration) {
        TipsToast toast = new TipsToast(context);
        // No parent is given, so the view is not attached to any hierarchy when inflated; setView
        // below hands it to the toast.
        View view = LayoutInflater.from(context).inflate(R.layout.view_tips_toast, null);
        TextView tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        tv_tips.setText(text);
        toast.setView(view);
        toast.setDuration(duration);
        return toast;
    }
}
