/*
 * Hosts the ChessBoardView where a game is played, optionally with an ad strip at the top.
 * onCreate picks the layout from the screen width and MyApplication's ad type: screens 240 px wide
 * or less get the board alone, types 0–3 each add one ad SDK's view, and any other type shows the
 * board alone. Back in mode 0 saves the board grid and state to MyApplication before finishing.
 * Menu opens settings; their return re-initialises the board and restores sound. The
 * ShowBannerListener callbacks toggle the type 2 banner's visibility.
 */
package jw.game.chess.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adchina.android.ads.AdManager;
import com.dianru.sdk.AdSpace;

import jw.game.chess.pub.MyApplication;
import jw.game.win.banner.ads.AdView;
import jw.game.win.banner.parameter.ShowBannerListener;

import unnamed.AdConfig;
import unnamed.ChessBoardView;

public class GameActivity extends Activity implements ShowBannerListener {
    /**
     * Created only for ad type 2; it stays null for every other type.
     */
    public AdView bannerView;
    public ChessBoardView gameView;
    /**
     * The launching intent, which openSettings retargets to SettingActivity.
     */
    public Intent intent;

    MyApplication app;

    public void BannerHide() {
        bannerView.setVisibility(View.GONE);
    }

    public void Bannerdisplay() {
        bannerView.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same source value, 1, as the menu-key path in onKeyDown.
     */
    public void openSettings() {
        app.setSettingSource(1);
        intent.setClass(this, SettingActivity.class);
        startActivityForResult(intent, 0);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The board is re-initialised after any return, whatever resultCode is.
        gameView.initBoard();
        app.restoreSound();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        app = (MyApplication) getApplicationContext();
        gameView = new ChessBoardView(this);
        // Width 240 shows no ad; 241 goes on to read the ad type.
        if (app.getScreenWidth() <= 240) {//低端机器去掉广告
            this.setContentView(gameView);
        } else {
            int n = app.getAdType();
            // Type 0 puts board and ad view in one RelativeLayout; the ad is added second with
            // ALIGN_PARENT_TOP so it draws over the board's top edge.
            if (n == 0) {             //点入广告sdk
                RelativeLayout relView = new RelativeLayout(this);
                AdSpace adSpace = new AdSpace(this);
                adSpace.setInterval(50);// 广告的刷新间隔
                adSpace.setType(0);// 显示文本广告
                adSpace.setKeyword("game");// 设置关键字为game

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                relView.addView(gameView);
                relView.addView(adSpace, params);//对于 RelativeLayout 布局的，将 AdSpace 放在顶部
                this.setContentView(relView);
            } else if (n == 1) {			//AdChina广告
                // Types 1–3 set the board as content first, then addContentView lays a full-width,
                // top-aligned container over it.
                this.setContentView(gameView);
                //广告容器
                com.adchina.android.ads.views.AdView adView = new com.adchina.android.ads.views.AdView(getApplicationContext(),
                        AdConfig.getAdChinaSpaceId(), true, true);
                LinearLayout lView = new LinearLayout(this);
                lView.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams paramsy = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT);
                AdManager.setRefershinterval(50);                        // 广告刷新
                AdManager.setmVideoPlayer(false);                        // 是否提前兼载视频
                AdManager.setAnimation(false);

                FrameLayout.LayoutParams paramst = new FrameLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                paramst.topMargin = 0;
                paramst.rightMargin = 0;
                paramst.gravity = Gravity.TOP;
                lView.addView(adView, paramsy);
                addContentView(lView, paramst);
            } else if (n == 2) {        //横幅广告
                this.setContentView(gameView);
                LinearLayout lView = new LinearLayout(this);
                lView.setOrientation(LinearLayout.VERTICAL);
                bannerView = new AdView(this);//实例化广告对象
                bannerView.setShowBannerListener(this, this); //声明一个广告显示事件
                // Starts hidden; Bannerdisplay and BannerHide, the listener callbacks registered
                // just above, switch it.
                bannerView.setVisibility(View.GONE);
                bannerView.setPublishId(AdConfig.getBannerPublishId()); //设置发布ID
                bannerView.startAdRequst();//开启广告显示
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                                                LayoutParams.WRAP_CONTENT,
                                                                LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                lView.addView(bannerView, params);//将bannerView添加到布局当中
                FrameLayout.LayoutParams paramst = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                paramst.topMargin = 0;
                paramst.rightMargin = 0;
                paramst.gravity = Gravity.TOP;
                addContentView(lView, paramst);
            } else if (n == 3) {
                this.setContentView(gameView);
                LinearLayout lView = new LinearLayout(this);
                lView.setGravity(Gravity.CENTER_HORIZONTAL);
                FrameLayout.LayoutParams paramst = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                paramst.topMargin = 0;
                paramst.rightMargin = 0;
                paramst.gravity = Gravity.TOP;
                cn.waps.AdView adtem = new cn.waps.AdView(this, lView);
                adtem.DisplayAd(60); // 以60秒刷新一次
                addContentView(lView, paramst);

            } else {
                this.setContentView(gameView);
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) { // keyCode == 4 为物理实体按键'返回'键
            // Only mode 0, a new game from the main menu, keeps its position; record and challenge
            // games are not saved.
            if (app.getGameMode() == 0) {//保存当前棋谱
                app.setGameBoard(gameView.board.getGrid());
                app.setSavedState(gameView.board.getState());
            }
            this.finish();
        } else {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                app.setSettingSource(1);
                Intent it = getIntent();
                it.setClass(this, SettingActivity.class);
                startActivityForResult(it, 0);
            }
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    protected void onRestart() {
        //恢复声音音量及开关
        app.restoreSound();
        super.onRestart();
    }

    protected void onPause() {
        //存储当前音量到设置类;
        app.saveVolume();
        super.onPause();
    }
}
