/*
 * Robolectric tests that start from the app's launch screen and drive it like a user. openFromMenu
 * taps a menu entry on the game view and returns the intent that tap started, which the tests hand
 * to Robolectric.buildActivity to bring up the next screen. gameWithAdType writes an ad type into
 * the "settings" preferences before the game screen is built, so each build reads the chosen type.
 * The sound test captures every MediaPlayer the app creates and then steps the activity through
 * its lifecycle.
 */
package jw.game.chess;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jw.game.chess.activity.ChessGameActivity;
import jw.game.chess.activity.GameActivity;
import jw.game.chess.activity.HelpActivity;
import jw.game.chess.pub.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Help, the ad strips over the game board, and sound across screens, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Menu entries are found by index in app.layout.menuList; the returned intent is whatever the
     * shadow recorded as the next started activity, or null if the tap started none.
     */
    private static Intent openFromMenu(ChessGameActivity a, int option) {
        MyApplication app = (MyApplication) a.getApplication();
        LaunchTest.tap(a.gameView, app.layout.menuList.get(option));
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Walks depth-first and adds v and then its descendants in child order, so matches come back
     * in layout order.
     */
    private static void collect(View v, Class<?> type, List<View> out) {
        if (type.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
    }

    private static List<View> viewsOf(GameActivity g, Class<?> type) {
        List<View> out = new ArrayList<>();
        // Starting at android.R.id.content limits the search to the views the activity set as its
        // content, not the window decor.
        collect(g.findViewById(android.R.id.content), type, out);
        return out;
    }

    private static GameActivity gameWithAdType(int type) {
        // commit() writes synchronously, so the ad type is stored before the game activity below
        // is created and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putInt("adType", type).commit();
        // Menu option 0 opens the game screen; each call starts a fresh launch activity.
        Intent i = openFromMenu(LaunchTest.start(), 0);
        return Robolectric.buildActivity(GameActivity.class, i).setup().get();
    }

    @Test
    public void helpShowsTheHelpText() {
        Intent i = openFromMenu(LaunchTest.start(), 5);
        HelpActivity h = Robolectric.buildActivity(HelpActivity.class, i).setup().get();
        TextView msg = h.findViewById(R.id.helpMsg);
        // Only checks that the text was filled in (more than 20 characters), not its wording.
        assertTrue(msg.getText().length() > 20);
    }

    @Test
    public void eachAdTypeLaysItsStripOverTheBoard() {
        GameActivity g = gameWithAdType(0);
        assertEquals(1, viewsOf(g, com.dianru.sdk.AdSpace.class).size());
        g = gameWithAdType(1);
        assertEquals(1, viewsOf(g, com.adchina.android.ads.views.AdView.class).size());
        g = gameWithAdType(2);
        assertEquals(View.VISIBLE, g.bannerView.getVisibility());
        g.BannerHide();
        assertEquals(View.GONE, g.bannerView.getVisibility());
        g = gameWithAdType(3);
        // Ad type 3 adds one view beside the board, giving the content root exactly two children.
        assertEquals(2, ((ViewGroup) g.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    @Config(qualifiers = "w240dp-h320dp")
    public void smallScreensGetNoAd() {
        // On a 240x320dp screen even ad type 2 leaves bannerView null and the board as the only
        // child.
        GameActivity g = gameWithAdType(2);
        assertNull(g.bannerView);
        assertEquals(1, ((ViewGroup) g.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void pauseAndRestartKeepVolumeAndMusic() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every data source gets a 1000 ms duration and no preparation delay, so the shadow
        // players can prepare and play at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
        // The database folder is created before the activity is set up, as the DAO tests do before
        // copying qyt.db.
        new java.io.File(unnamed.DatabaseHelper.DB_DIR).mkdirs();
        ActivityController<ChessGameActivity> c = Robolectric.buildActivity(ChessGameActivity.class).setup();
        assertTrue(players.get(0).isPlaying());
        AudioManager am = (AudioManager) c.get().getSystemService(Context.AUDIO_SERVICE);
        // Volume 7 is set before pausing and changed to 2 while stopped; after the restart the
        // assertion expects 7 back, so the activity restores the level it saw rather than keeping
        // the new one.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        c.pause().stop();
        assertFalse(players.get(0).isPlaying());
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        c.restart().start().resume();
        assertEquals(7, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(players.get(0).isPlaying());
    }
}
