/*
 * Stand-in for an ad SDK that cannot be had here: called members only, no network, it shows a
 * plain placeholder strip. Not the real SDK.
 */
package com.dianru.sdk;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AdSpace extends TextView {
    public AdSpace(Context context) {
        super(context);
        setText("广告");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setInterval(int seconds) {
    }

    public void setType(int type) {
    }

    public void setKeyword(String keyword) {
    }
}
