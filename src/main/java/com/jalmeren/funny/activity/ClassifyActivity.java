package com.jalmeren.funny.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jalmeren.funny.BaseActivity;
import com.jalmeren.funny.BaseApplication;
import com.jalmeren.funny.R;
import com.jalmeren.funny.adapter.ClassifyAdapter;
import com.jalmeren.funny.bean.Callback;
import com.jalmeren.funny.bean.Page;
import com.jalmeren.funny.bean.VideoCates;
import com.jalmeren.funny.bean.VideoInfo;
import com.jalmeren.funny.db.DBUtil;
import com.jalmeren.funny.manager.HttpMgr;
import com.jalmeren.funny.utils.DeviceUtil;
import com.jalmeren.funny.utils.Logs;
import com.jalmeren.funny.view.AutoLoadListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * Videos of one sub-category (extra "curSuvCateId") in a two-column grid with a player on top.
 * Pages of video/new_get_by_cate2 load as the grid reaches its end, up to end_page. Rows are kept
 * in the VideoInfo table and the page in BaseApplication.map, so reopening the sub-category in
 * the same run shows them at once and goes on from the stored page. A tapped poster plays and is
 * marked type 1 (playing); the one played before goes back to type 0.
 */
public class ClassifyActivity extends BaseActivity implements View.OnClickListener {
    private String cateId;
    private JCVideoPlayerStandard player;
    private GridView gv_classify;
    private ClassifyAdapter adapter;
    private AutoLoadListener autoLoadListener;
    private List<VideoInfo> videos = new ArrayList<VideoInfo>();
    private int page;      // last page loaded, 0 before the first
    private int endPage;
    private int playingIndex = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_classify;
    }

    @Override
    protected void setupViews() {
        cateId = getIntent().getStringExtra("curSuvCateId");
        findViewById(R.id.tv_classify_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_classify_title)).setText(findCateName(cateId));

        player = (JCVideoPlayerStandard) findViewById(R.id.classify_player);
        // About 16:9 over the full width.
        player.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels * 9 / 16;

        gv_classify = (GridView) findViewById(R.id.gv_classify);
        adapter = new ClassifyAdapter(this, videos);
        adapter.setOnSelectedListener(new ClassifyAdapter.OnSelectedListener() {
            @Override
            public void onSelected(int position) {
                play(position);
            }
        });
        gv_classify.setAdapter(adapter);
        autoLoadListener = new AutoLoadListener(new AutoLoadListener.AutoLoadCallBack() {
            @Override
            public void execute() {
                if (page < endPage) {
                    loadPage(page + 1);
                } else {
                    autoLoadListener.initLoading();
                }
            }
        });
        gv_classify.setOnScrollListener(autoLoadListener);
    }

    @Override
    protected void initialized() {
        Page stored = BaseApplication.app().map.get(cateId);
        List<VideoInfo> rows = DBUtil.db(this).queryVideoInfo(cateId);
        if (stored != null && rows.size() != 0) {
            // Opened before in this run: show the kept rows and go on from the stored page.
            videos.addAll(rows);
            page = stored.mPage;
            endPage = stored.end_page;
            for (int i = 0; i < videos.size(); i++) {
                if (videos.get(i).type == 1) {
                    playingIndex = i;
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            loadPage(1);
        }
    }

    /**
     * Fetches one page; the callback comes off the UI thread, so the result is applied on it.
     */
    private void loadPage(final int requested) {
        HttpMgr.getManager(this).getClassifyVideoList(cateId, DeviceUtil.getUniqueId(this), requested, new Callback<Map>() {
            @Override
            public void run(final Map result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPageLoaded(result);
                    }
                });
            }
        });
    }

    private void onPageLoaded(Map result) {
        if ((Integer) result.get("error_code") == 0) {
            List<VideoInfo> list = new ArrayList<VideoInfo>();
            ArrayList<Map> data = (ArrayList) result.get("result");
            if (data != null) {
                for (Map map : data) {
                    list.add(new VideoInfo((String) map.get("id"), (String) map.get("url"),
                            (String) map.get("title"), (String) map.get("screenshot_url"),
                            (Integer) map.get("width"), (Integer) map.get("height")));
                }
            }
            page = (Integer) result.get("page");
            endPage = (Integer) result.get("end_page");
            DBUtil.db(this).insertOrReplace(cateId, list);
            BaseApplication.app().map.put(cateId, new Page(page, endPage));
            videos.addAll(list);
            adapter.notifyDataSetChanged();
        } else {
            Logs.e("getClassifyVideoList error_code = " + result.get("error_code"));
        }
        autoLoadListener.initLoading();
    }

    /**
     * Plays the video at position and marks it playing; the one played before goes back to 0.
     */
    private void play(int position) {
        if (playingIndex >= 0 && playingIndex != position && playingIndex < videos.size()) {
            VideoInfo before = videos.get(playingIndex);
            before.type = 0;
            DBUtil.db(this).updateVideoInfo(cateId, before);
        }
        VideoInfo info = videos.get(position);
        info.type = 1;
        DBUtil.db(this).updateVideoInfo(cateId, info);
        playingIndex = position;
        adapter.notifyDataSetChanged();
        player.setUp(info.url, 0, info.title);
        player.startVideo();
    }

    /**
     * The sub-category's name from BaseApplication.allVideos, or a plain title when not found.
     */
    private String findCateName(String id) {
        if (BaseApplication.allVideos != null && id != null) {
            for (VideoCates cates : BaseApplication.allVideos) {
                if (cates.sub_cate == null) {
                    continue;
                }
                for (Map<String, String> sub : cates.sub_cate) {
                    if (id.equals(sub.get("id")) && sub.get("name") != null) {
                        return sub.get("name");
                    }
                }
            }
        }
        return getString(R.string.screens_classify_title);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_classify_back) {
            back();
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCVideoPlayer.releaseAllVideos();
    }
}
