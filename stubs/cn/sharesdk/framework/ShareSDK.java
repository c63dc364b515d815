package cn.sharesdk.framework;

// Stand-in for MobTech ShareSDK's ShareSDK entry class, which no registry here serves.
// Hands out one Platform object per name.

import java.util.HashMap;

public class ShareSDK {

    private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

    public static synchronized Platform getPlatform(String name) {
        Platform p = platforms.get(name);
        if (p == null) {
            p = new Platform();
            platforms.put(name, p);
        }
        return p;
    }
}
