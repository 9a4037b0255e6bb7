// Stand-in for ShareSDK's Platform: share() logs what it was asked to share (tag "ShareSDK") and reports onComplete on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    private static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        Log.i("ShareSDK", name + " share " + params.values);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (listener != null) listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
            }
        });
    }

    @Override public String toString() {
        return name;
    }

    /** What to share, kept in the order it was set. */
    public static class ShareParams {
        final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

        public void setTitle(String title) { values.put("title", title); }

        public void setTitleUrl(String titleUrl) { values.put("titleUrl", titleUrl); }

        public void setText(String text) { values.put("text", text); }

        public void setImageUrl(String imageUrl) { values.put("imageUrl", imageUrl); }

        public void setUrl(String url) { values.put("url", url); }

        public void setSiteUrl(String siteUrl) { values.put("siteUrl", siteUrl); }

        public void setShareType(int shareType) { values.put("shareType", shareType); }
    }
}
