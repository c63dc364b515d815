/*
 * Each VideoInfo becomes one item_cache row with a Glide thumbnail, its title, a played mark and a
 * share button. A tap on the row goes to the one OnSelectedListener as onSelected, and a tap on
 * the share button goes to it as onShare, each with that row's video. Rows are recycled through a
 * ViewHolder kept in the view's tag, so the child views are looked up only when a new row is
 * inflated.
 */
package com.jalmeren.funny.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalmeren.funny.R;
import com.jalmeren.funny.bean.VideoInfo;

import java.util.List;

/**
 * Rows of the downloaded videos. Keeps the list it is given (not a copy), so changes to that list
 * show after notifyDataSetChanged. Videos of type 2 carry a "played" mark.
 */
public class CacheAdapter extends BaseAdapter {
    private Context context;
    private List<VideoInfo> data;
    /**
     * Optional; while it is null, taps on a row or on its share button do nothing.
     */
    private OnSelectedListener listener;

    public CacheAdapter(Context context, List<VideoInfo> data) {
        this.context = context;
        this.data = data;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the ListView never asks getItem or getView for a
        // position.
        return data == null ? 0 : data.size();
    }

    @Override
    public VideoInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place rather than its video
        // when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cache, parent, false);
            holder = new ViewHolder();
            holder.iv_thumb = (ImageView) convertView.findViewById(R.id.cache_item_thumb);
            holder.tv_title = (TextView) convertView.findViewById(R.id.cache_item_title);
            holder.tv_played = (TextView) convertView.findViewById(R.id.cache_item_played);
            holder.tv_share = (TextView) convertView.findViewById(R.id.cache_item_share);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so that both click listeners below capture the video of this position, not
        // whatever the recycled row showed before.
        final VideoInfo video = data.get(position);
        holder.tv_title.setText(video.title);
        holder.tv_played.setVisibility(video.type == 2 ? View.VISIBLE : View.GONE);
        // The placeholder shows until the image arrives, and a new load into the same ImageView
        // replaces the request left over from the row's previous video.
        Glide.with(context).load(video.imgUrl).centerCrop().placeholder(R.drawable.loading).into(holder.iv_thumb);

        // Listeners are set on every bind so a reused row acts on the video it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the row was bound still
                // receives the tap.
                if (listener != null)
                    listener.onSelected(video);
            }
        });
        holder.tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onShare(video);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView iv_thumb;
        TextView tv_title;
        TextView tv_played;
        TextView tv_share;
    }

    /**
     * Both callbacks receive the VideoInfo from the caller's list itself, as bound in getView.
     */
    public interface OnSelectedListener {
        void onSelected(VideoInfo data);

        void onShare(VideoInfo data);
    }
}
