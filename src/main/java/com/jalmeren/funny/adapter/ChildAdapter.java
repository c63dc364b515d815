/*
 * Each sub-category map becomes one item_child row whose text is the map's "name", and its
 * position serves as its item id.
 */
package com.jalmeren.funny.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalmeren.funny.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sub-categories of one group, each a map with "id" and "name"; a null list shows nothing.
 */
public class ChildAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Map<String, String>> subCates;

    public ChildAdapter(Context context, List<Map<String, String>> subCates) {
        inflater = LayoutInflater.from(context);
        // Replacing null with an empty list lets getCount and getItem skip null checks; a non-null
        // list is kept as given, not copied.
        this.subCates = subCates != null ? subCates : new ArrayList<Map<String, String>>();
    }

    @Override
    public int getCount() {
        return subCates.size();
    }

    @Override
    public Map<String, String> getItem(int position) {
        return subCates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An offered row is reused; with no holder, its TextView is looked up again on every bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_child, parent, false);
        }
        TextView tv_child = (TextView) convertView.findViewById(R.id.tv_child);
        // A map without "name" gives null, which a TextView shows as empty text.
        tv_child.setText(getItem(position).get("name"));
        return convertView;
    }
}
