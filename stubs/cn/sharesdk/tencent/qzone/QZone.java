package cn.sharesdk.tencent.qzone;

// Stand-in for MobTech ShareSDK's QZone platform class, which no registry here serves; only its NAME.

public class QZone {

    public static final String NAME = "QZone";
}
