/*
 * Stand-in for an ad SDK that cannot be had here: called members only, no network, it shows a
 * plain placeholder strip. Not the real SDK.
 */
package com.dianru.sdk;

public class AdLoader {
    public static void destroy() {
    }
}
