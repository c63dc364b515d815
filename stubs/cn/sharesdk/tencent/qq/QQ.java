package cn.sharesdk.tencent.qq;

// Stand-in for MobTech ShareSDK's QQ platform class, which no registry here serves; only its NAME.

public class QQ {

    public static final String NAME = "QQ";
}
