/*
 * Shares a titled web link through ShareSDK, filling the share parameters differently for each
 * supported platform and running the caller's success runnable once the platform reports
 * completion.
 */
package com.jalmeren.funny.manager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jalmeren.funny.utils.Logs;

import java.util.HashMap;

/**
 * ShareSDK分享管理类
 */
public class ShareMgr {

    /**
     * platName must be non-null because equals is called on it; platforms other than the five
     * named get a title but no link or image.
     */
    public static void shareWebPage(final String platName, String title, String url, final Runnable success) {
        Platform platform = ShareSDK.getPlatform(platName);
        Platform.ShareParams shareParams = new Platform.ShareParams();
        // web page share type
        shareParams.setShareType(4);
        // Weibo gets a fixed title, and the caller's title goes into the text body instead.
        if (platName.equals(SinaWeibo.NAME)) {
            shareParams.setTitle("饭泥搞笑视频");
            shareParams.setText(title);
        } else {
            shareParams.setTitle(title);
        }
        if (platName.equals(WechatMoments.NAME) || platName.equals(Wechat.NAME) || platName.equals(SinaWeibo.NAME)) {
            shareParams.setUrl(url);
        } else if (platName.equals(QZone.NAME) || platName.equals(QQ.NAME)) {
            shareParams.setTitleUrl(url);
        }
        // Only QZone, Moments and Weibo get the logo image.
        if (platName.equals(QZone.NAME) || platName.equals(WechatMoments.NAME) || platName.equals(SinaWeibo.NAME)) {
            shareParams.setImageUrl("http://media.example/imgs/logo.png");
        }

        // The listener is attached before share is called so that results are delivered to it;
        // errors and cancels are only logged, and success is not run.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                Logs.e(platName + " ShareMgr onComplete =======");
                if (success != null) {
                    success.run();
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Logs.e(platName + " ShareMgr onError =======" + throwable.getMessage());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Logs.e(platName + " ShareMgr  onCancel =======");
            }
        });
        platform.share(shareParams);
    }

}
