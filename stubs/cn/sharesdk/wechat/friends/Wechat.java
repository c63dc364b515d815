package cn.sharesdk.wechat.friends;

// Stand-in for MobTech ShareSDK's Wechat platform class, which no registry here serves; only its NAME.

public class Wechat {

    public static final String NAME = "Wechat";
}
