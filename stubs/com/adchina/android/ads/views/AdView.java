/*
 * Stand-in for an ad SDK that cannot be had here: called members only, no network, it shows a
 * plain placeholder strip. Not the real SDK.
 */
package com.adchina.android.ads.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, String spaceId, boolean a, boolean b) {
        super(context);
        setText("广告");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
    }
}
