/*
 * Stand-in for an ad SDK that cannot be had here: called members only, no network, it shows a
 * plain placeholder strip. Not the real SDK.
 */
package jw.game.win.banner.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import jw.game.win.banner.parameter.ShowBannerListener;

public class AdView extends TextView {
    private ShowBannerListener listener;

    public AdView(Context context) {
        super(context);
        setText("广告");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setShowBannerListener(Context context, ShowBannerListener listener) {
        this.listener = listener;
    }

    public void setPublishId(String publishId) {
    }

    /** The placeholder banner is there at once, so the listener hears that it shows. */
    public void startAdRequst() {
        if (listener != null) {
            listener.Bannerdisplay();
        }
    }
}
