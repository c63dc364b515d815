package com.jalmeren.funny.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.jalmeren.funny.R;
import com.jalmeren.funny.manager.HttpMgr;
import com.jalmeren.funny.manager.ShareMgr;
import com.jalmeren.funny.utils.DeviceUtil;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Share picker shown as a bottom sheet: shares the "title"/"url" extras to one of five platforms
 * and, on success, sends a share record for the "id" extra. It always closes with result 12, so
 * callers waiting for a result resume playback.
 */
public class ShareActivity extends Activity implements View.OnClickListener {
    public static final int RESULT_SHARE_CLOSED = 12;

    private String title;
    private String url;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        id = getIntent().getStringExtra("id");

        findViewById(R.id.rl_share_root).setOnClickListener(this);
        findViewById(R.id.tv_share_wechat).setOnClickListener(this);
        findViewById(R.id.tv_share_moments).setOnClickListener(this);
        findViewById(R.id.tv_share_qq).setOnClickListener(this);
        findViewById(R.id.tv_share_qzone).setOnClickListener(this);
        findViewById(R.id.tv_share_weibo).setOnClickListener(this);
        findViewById(R.id.tv_share_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share_wechat:
                share(Wechat.NAME);
                break;
            case R.id.tv_share_moments:
                share(WechatMoments.NAME);
                break;
            case R.id.tv_share_qq:
                share(QQ.NAME);
                break;
            case R.id.tv_share_qzone:
                share(QZone.NAME);
                break;
            case R.id.tv_share_weibo:
                share(SinaWeibo.NAME);
                break;
            default: // cancel, or a tap on the dim area
                close();
                break;
        }
    }

    private void share(String platName) {
        // The share may complete after this screen has finished, so the record uses the
        // application context.
        final Context appContext = getApplicationContext();
        final String uuid = DeviceUtil.getUniqueId(this);
        ShareMgr.shareWebPage(platName, title, url, new Runnable() {
            @Override
            public void run() {
                HttpMgr.getManager(appContext).sendRecord(HttpMgr.TYPE_RECORD_SHARE, uuid, id, null, null);
            }
        });
        close();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        setResult(RESULT_SHARE_CLOSED);
        finish();
    }
}
