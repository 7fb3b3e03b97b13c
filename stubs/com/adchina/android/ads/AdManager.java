/*
 * Stand-in for an ad SDK that cannot be had here: called members only, no network, it shows a
 * plain placeholder strip. Not the real SDK.
 */
package com.adchina.android.ads;

public class AdManager {
    public static void setRefershinterval(int seconds) {
    }

    public static void setmVideoPlayer(boolean preload) {
    }

    public static void setAnimation(boolean animation) {
    }
}
