package cn.sharesdk.sina.weibo;

// Stand-in for MobTech ShareSDK's SinaWeibo platform class, which no registry here serves; only its NAME.

public class SinaWeibo {

    public static final String NAME = "SinaWeibo";
}
