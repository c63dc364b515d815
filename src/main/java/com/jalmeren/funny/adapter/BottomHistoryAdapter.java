/*
 * Shows at most the first 20 watched videos in a RecyclerView, copied into the adapter's own list
 * so later additions to the caller's list do not appear. Row clicks go through one shared listener
 * on every item view, which reads the row position from the tag set in onBindViewHolder. The share
 * icon reports the row's VideoInfo through a separate OnKeyListener. Row 0 is labelled as the
 * video now playing instead of showing its title.
 */
package com.jalmeren.funny.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalmeren.funny.R;
import com.jalmeren.funny.bean.VideoInfo;
import com.jalmeren.funny.utils.Logs;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter itself is the click listener attached to every inflated row.
 */
public class BottomHistoryAdapter extends RecyclerView.Adapter<BottomHistoryAdapter.MyViewHolder>
        implements View.OnClickListener {
    private Context context;
    private List<VideoInfo> data = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener = null;
    private OnKeyListener listener;

    /**
     * A null or empty list leaves the adapter with zero rows; otherwise at most 20 items are
     * copied, e.g. 35 in gives 20 rows.
     */
    public BottomHistoryAdapter(Context context, List<VideoInfo> data) {
        this.context = context;
        if (data == null || data.size() == 0) {
            return;
        }

        Logs.e("data size = " + data.size());
        for (int i=0; i<data.size() && i<20; i++) {
            this.data.add(data.get(i));
        }
    }

    /**
     * Replaces the content with the first 20 items of the new list, which must not be null;
     * callers must notify the adapter afterwards for the rows to redraw.
     */
    public void setData(List<VideoInfo> data) {
        this.data.clear();
        this.data = new ArrayList<>();
        for (int i=0; i<data.size() && i<20; i++) {
            this.data.add(data.get(i));
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_title;
        private ImageView iv_icon;
        private ImageView iv_share;

        public MyViewHolder(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            iv_share = (ImageView) view.findViewById(R.id.iv_share);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_history_bottom, parent, false);
        MyViewHolder holder = new MyViewHolder(view);

        // One listener instance serves all rows, and the row comes from the view's tag.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a listener is registered; the tag holds the Integer position
        // stored at bind time.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The first history entry is taken as the current video, so its title is replaced by the
        // playing label.
        if (position == 0) {
            holder.tv_title.setText("正在播放...");
        } else {
            holder.tv_title.setText(data.get(position).title);
        }

        // Glide loads the cover asynchronously, center-cropped, with img_def shown if loading
        // fails.
        Glide.with(context)
                .load(data.get(position).imgUrl)
                .centerCrop()
                .error(R.drawable.img_def)
                .into(holder.iv_icon);

        //将position保存在itemView的Tag中，以便点击时进行获取
        holder.itemView.setTag(position);

        // A new listener replaces the previous one on each bind, so sharing always uses this
        // binding's position.
        holder.iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logs.e("分享历史记录 title=" + data.get(position).title);
                if (listener != null) {
                    listener.onShare(data.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Valid only for positions 0 to getItemCount() - 1.
     */
    public VideoInfo getItem(int position) {
        return data.get(position);
    }

    public interface OnKeyListener {
        void onShare(VideoInfo video);
    }

    public void setOnKeyListener(OnKeyListener listener) {
        this.listener = listener;
    }
}
