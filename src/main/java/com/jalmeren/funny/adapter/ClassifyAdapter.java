/*
 * Feeds a list view with video posters and titles, reusing row views through a ViewHolder kept in
 * each row's tag. A video whose type is 1 gets a visible overlay with an animated playing GIF, and
 * any other type hides that overlay. Poster taps report the row position to an OnSelectedListener.
 * loadIntoUrl is a separate helper that loads a center-cropped bitmap of a given size into any
 * ImageView.
 */
package com.jalmeren.funny.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jalmeren.funny.R;
import com.jalmeren.funny.bean.VideoInfo;

import java.util.List;

/**
 * The list is kept by reference, so changes made by the caller show after notifyDataSetChanged.
 */
public class ClassifyAdapter extends BaseAdapter {
    private Context context;
    private List<VideoInfo> list;
    private LayoutInflater inflater;
    private OnSelectedListener listener;

    public ClassifyAdapter(Context context, List<VideoInfo> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows rather than an exception.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a video when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only for a newly inflated row; recycled rows get their holder
        // back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_video, null);
            holder = new ViewHolder();
            holder.iv_poster = (ImageView) convertView.findViewById(R.id.iv_poster);//海报
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.animation = (LinearLayout) convertView.findViewById(R.id.animation);
            holder.iv_anim = (ImageView) convertView.findViewById(R.id.iv_anim);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VideoInfo info = list.get(position);

        // SOURCE caches the original downloaded data on disk; the loading drawable shows until the
        // poster arrives.
        Glide.with(context)
                .load(info.imgUrl)
                .placeholder(R.drawable.loading)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.iv_poster);
        holder.tv_name.setText(info.title);

        // Type 1 marks the video now playing; the overlay must be hidden explicitly otherwise,
        // because a recycled row may still show it.
        if (info.type == 1) {
            //正在播放中...
            holder.animation.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(R.drawable.playing_video)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.iv_anim);
        } else {
            holder.animation.setVisibility(View.GONE);
        }

        // The listener is reset on each getView so a recycled poster reports its current position,
        // not the one it was first built for.
        holder.iv_poster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelected(position);
                }
            }
        });
        return convertView;
    }

    public interface OnSelectedListener {
        void onSelected(int position);
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Holds one row's child views so getView does not repeat findViewById.
     */
    class ViewHolder {
        private ImageView iv_poster;//海报
        private ImageView iv_anim;//动画
        private TextView tv_name;//视频名字
        private LinearLayout animation;
    }

    /**
     * Loads the URL as a Bitmap sized width by height, center-cropped, showing errorImageId while
     * loading and on failure, and sets the result directly on imageView through a SimpleTarget.
     */
    public void loadIntoUrl(Context context, String imageUrl, int errorImageId, final ImageView imageView, int width, int height) {
        Glide.with(context).load(imageUrl)
                .asBitmap()
                .placeholder(errorImageId)
                .error(errorImageId)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new SimpleTarget<Bitmap>(width, height) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        imageView.setImageBitmap(resource);
                    }
                });
    }
}
