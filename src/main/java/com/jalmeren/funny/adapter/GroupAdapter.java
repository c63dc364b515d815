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

import java.util.List;

/**
 * Category groups: the rows are BaseApplication.allVideos in their order, read afresh on every
 * call because HttpMgr replaces that list. The chosen group (VideoCates.status) is highlighted.
 */
public class GroupAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Resources resources;

    public GroupAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
    }

    @Override
    public int getCount() {
        List<VideoCates> groups = BaseApplication.allVideos;
        return groups != null ? groups.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return BaseApplication.allVideos.get(position);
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
        VideoCates group = BaseApplication.allVideos.get(position);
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
     * Marks the group at position as chosen and the others not, then redraws. With no data loaded
     * it only redraws.
     */
    public void refreshItemStatus(int position) {
        List<VideoCates> groups = BaseApplication.allVideos;
        if (groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                groups.get(i).status = (i == position);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Redraws after the categories have been loaded into BaseApplication.allVideos.
     */
    public void refreshGroupAdapter() {
        notifyDataSetChanged();
    }
}
