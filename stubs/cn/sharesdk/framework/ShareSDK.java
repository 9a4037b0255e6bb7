// Stand-in for ShareSDK: a sharing service with no outside client; hands out Platform objects by name.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    // Nothing to set up: the stand-in platforms need no app keys.
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(name);
    }
}
