/*
 * Stand-in for an ad SDK that cannot be had here: called members only, no network, it shows a
 * plain placeholder strip. Not the real SDK.
 */
package com.kuguo.push;

import android.content.Context;

public class PushAdsManager {
    private static PushAdsManager instance;

    public static PushAdsManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushAdsManager();
        }
        return instance;
    }

    public void setCooId(Context context, String cooId) {
    }

    public void receivePushMessage(Context context, boolean afterExit) {
    }
}
