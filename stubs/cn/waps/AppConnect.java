/*
 * Stand-in for an ad SDK that cannot be had here: called members only, no network, it shows a
 * plain placeholder strip. Not the real SDK.
 */
package cn.waps;

import android.content.Context;

public class AppConnect {
    private static AppConnect instance;

    public static AppConnect getInstance(String appId, String channel, Context context) {
        instance = new AppConnect();
        return instance;
    }

    public static AppConnect getInstance(Context context) {
        if (instance == null) {
            instance = new AppConnect();
        }
        return instance;
    }

    /** Ends the session: the next getInstance(Context) starts a new one. */
    @Override
    public void finalize() {
        instance = null;
    }
}
