package com.jalmeren.funny.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalmeren.funny.BaseApplication;
import com.jalmeren.funny.R;
import com.jalmeren.funny.bean.VideoCates;

import java.util.ArrayList;
import java.util.List;

/**
 * Category groups: the rows are a copy of BaseApplication.allVideos in its order, taken on the UI
 * thread at each refresh, because HttpMgr fills that list off the UI thread and the ListView must
 * not see it change without a notification. The chosen group (VideoCates.status) is highlighted.
 */
public class GroupAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Resources resources;
    private List<VideoCates> groups = copyOfAllVideos();

    public GroupAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group, parent, false);
        }
        TextView tv_group = (TextView) convertView.findViewById(R.id.tv_group);
        VideoCates group = groups.get(position);
        tv_group.setText(group.name);
        // Set by hand: ListView resets the selected state of its rows in touch mode.
        if (group.status) {
            tv_group.setTextColor(resources.getColor(R.color.screens_group_text_chosen));
            tv_group.setBackgroundColor(resources.getColor(R.color.screens_group_bg_chosen));
        } else {
            tv_group.setTextColor(resources.getColor(R.color.screens_group_text));
            tv_group.setBackgroundColor(resources.getColor(R.color.screens_group_bg));
        }
        return convertView;
    }

    /**
     * Takes the rows afresh (MenuActivity's load refreshes through here), marks the group at
     * position as chosen and the others not, then redraws. With no data loaded it only redraws.
     */
    public void refreshItemStatus(int position) {
        groups = copyOfAllVideos();
        for (int i = 0; i < groups.size(); i++) {
            groups.get(i).status = (i == position);
        }
        notifyDataSetChanged();
    }

    /**
     * Redraws after the categories have been loaded into BaseApplication.allVideos.
     */
    public void refreshGroupAdapter() {
        groups = copyOfAllVideos();
        notifyDataSetChanged();
    }

    private static List<VideoCates> copyOfAllVideos() {
        return BaseApplication.allVideos != null ? new ArrayList<VideoCates>(BaseApplication.allVideos) : new ArrayList<VideoCates>();
    }
}
