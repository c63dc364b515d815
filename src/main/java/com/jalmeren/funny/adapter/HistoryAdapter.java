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

import java.util.ArrayList;
import java.util.List;

/**
 * The history list of the right-side HistoryDialog (landscape), the vertical counterpart of
 * BottomHistoryAdapter: at most 20 items copied from the caller's list, row 0 labelled as now
 * playing, each row with a thumbnail and a share button.
 */
public class HistoryAdapter extends BaseAdapter {
    private Context context;
    private List<VideoInfo> data = new ArrayList<>();
    private OnKeyListener listener;

    public HistoryAdapter(Context context, List<VideoInfo> data) {
        this.context = context;
        setData(data);
    }

    /**
     * Copies at most 20 items, so later changes to the caller's list are not seen here.
     */
    public void setData(List<VideoInfo> data) {
        this.data = new ArrayList<>();
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.size() && i < 20; i++) {
            this.data.add(data.get(i));
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public VideoInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false);
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_share = convertView.findViewById(R.id.tv_share);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final VideoInfo info = data.get(position);
        if (position == 0) {
            holder.tv_title.setText("正在播放...");
        } else {
            holder.tv_title.setText(info.title);
        }

        Glide.with(context)
                .load(info.imgUrl)
                .centerCrop()
                .error(R.drawable.img_def)
                .into(holder.iv_icon);

        // Replaced on every bind so that a recycled row shares the item it now shows.
        holder.tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShare(info);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_title;
        ImageView iv_icon;
        View tv_share;
    }

    public interface OnKeyListener {
        void onShare(VideoInfo info);
    }

    public void setOnKeyListener(OnKeyListener listener) {
        this.listener = listener;
    }
}
