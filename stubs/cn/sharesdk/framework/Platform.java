package cn.sharesdk.framework;

// Stand-in for MobTech ShareSDK's Platform, which no registry here serves.
// share() sends nothing: it keeps the params (lastShared) and reports completion to the listener
// at once, on the calling thread, with action 9 (the SDK's share action) and the params map.

import java.util.HashMap;

public class Platform {

    public static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;
    public ShareParams lastShared;

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    public void share(ShareParams params) {
        lastShared = params;
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, params.map);
        }
    }

    public static class ShareParams {

        public final HashMap<String, Object> map = new HashMap<String, Object>();

        public void setShareType(int type) {
            map.put("shareType", type);
        }

        public void setTitle(String title) {
            map.put("title", title);
        }

        public void setText(String text) {
            map.put("text", text);
        }

        public void setUrl(String url) {
            map.put("url", url);
        }

        public void setTitleUrl(String url) {
            map.put("titleUrl", url);
        }

        public void setImageUrl(String url) {
            map.put("imageUrl", url);
        }
    }
}
