/*
 * Stand-in for an ad SDK that cannot be had here: called members only, no network, it shows a
 * plain placeholder strip. Not the real SDK.
 */
package cn.waps;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdView {
    private final Context context;
    private final LinearLayout container;

    public AdView(Context context, LinearLayout container) {
        this.context = context;
        this.container = container;
    }

    /** Puts the placeholder ad into the container; the refresh interval is not used. */
    public void DisplayAd(int seconds) {
        TextView ad = new TextView(context);
        ad.setText("广告");
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.DKGRAY);
        container.addView(ad);
    }
}
