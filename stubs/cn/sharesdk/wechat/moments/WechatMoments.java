package cn.sharesdk.wechat.moments;

// Stand-in for MobTech ShareSDK's WechatMoments platform class, which no registry here serves; only its NAME.

public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
