/*
 * Hosts a ReplayBoardView for stepping through a game record, choosing its layout from screen
 * width and ad type the same way the play screen does. The view owns a wake lock that this
 * activity releases on Back and again in onDestroy, each guarded by isHeld. Back also sets
 * RESULT_OK, which FileBrowerActivity, when it is the caller, takes as the cue to reload its
 * folder. Menu and openSettings both start settings with source 2, and their return only restores
 * sound.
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
import unnamed.ReplayBoardView;

public class PgnViewActivity extends Activity implements ShowBannerListener {
    /**
     * Set only for ad type 2; BannerHide and Bannerdisplay act on it.
     */
    public AdView bannerView;
    ReplayBoardView pgnView;
    MyApplication app;

    //隐藏广告
    public void BannerHide() {
        bannerView.setVisibility(View.GONE);
    }

    //显示广告
    public void Bannerdisplay() {
        bannerView.setVisibility(View.VISIBLE);
    }

    /**
     * Source 2 matches the file browser's menu key; the play screen uses 1 and the menu screens 0.
     */
    public void openSettings() {
        app.setSettingSource(2);
        Intent it = getIntent();
        it.setClass(this, SettingActivity.class);
        startActivityForResult(it, 0); //setting
    }

    /**
     * Unlike the play screen, the view is not re-initialised after settings; only sound is
     * restored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        app.restoreSound();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) getApplicationContext(); //获取全局变量
        pgnView = new ReplayBoardView(this);
        // Same threshold as the play screen: 240 px or narrower shows the viewer with no ad.
        if (app.getScreenWidth() <= 240) {//低端机器去掉广告
            this.setContentView(pgnView);
        } else {
            int n = app.getAdType();
            // Type 0 keeps viewer and ad in one RelativeLayout, with the text ad added last and
            // pinned to the top.
            if (n == 0) {             //点入广告sdk
                RelativeLayout relView = new RelativeLayout(this);
                AdSpace adSpace = new AdSpace(this);
                adSpace.setInterval(50);// 广告的刷新间隔
                adSpace.setType(0);//显示文本广告
                adSpace.setKeyword("game");// 设置关键字为game
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                relView.addView(pgnView);
                relView.addView(adSpace, params);//对于 RelativeLayout 布局的，将 AdSpace 放在顶部
                this.setContentView(relView);
            } else if (n == 1) {        //AdChina广告
                // Types 1–3 make the viewer the content first, then addContentView lays a
                // full-width, top-gravity ad container over it.
                this.setContentView(pgnView);
                //广告容器
                com.adchina.android.ads.views.AdView adView = new com.adchina.android.ads.views.AdView(getApplicationContext(),
                        AdConfig.getAdChinaSpaceId(), true, true);
                LinearLayout lView = new LinearLayout(this);
                lView.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams paramsy = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT);
                AdManager.setRefershinterval(50); // 广告刷新
                AdManager.setmVideoPlayer(false); // 是否提前兼载视频
                AdManager.setAnimation(false);

                FrameLayout.LayoutParams paramst = new FrameLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                paramst.topMargin = 0;
                paramst.rightMargin = 0;
                paramst.gravity = Gravity.TOP;
                lView.addView(adView, paramsy);
                addContentView(lView, paramst);
            } else if (n == 2) {        //横幅广告
                this.setContentView(pgnView);
                LinearLayout lView = new LinearLayout(this);
                lView.setOrientation(LinearLayout.VERTICAL);
                bannerView = new AdView(this);//实例化广告对象
                bannerView.setShowBannerListener(this, this);
                //声明一个广告显示事件
                bannerView.setVisibility(View.GONE);//设置不可见
                bannerView.setPublishId(AdConfig.getBannerPublishId()); //设置发布ID
                bannerView.startAdRequst();//开启广告显示
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                                                LayoutParams.WRAP_CONTENT,
                                                                LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                lView.addView(bannerView, params);//将bannerView添加到布局当中
                FrameLayout.LayoutParams paramst = new FrameLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                paramst.topMargin = 0;
                paramst.rightMargin = 0;
                paramst.gravity = Gravity.TOP;
                addContentView(lView, paramst);
            } else if (n == 3) {
                this.setContentView(pgnView);
                LinearLayout lView = new LinearLayout(this);
                lView.setGravity(Gravity.CENTER_HORIZONTAL);
                FrameLayout.LayoutParams paramst = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                paramst.topMargin = 0;//上边距
                paramst.rightMargin = 0;//右边距
                paramst.gravity = Gravity.TOP;//顶部
                cn.waps.AdView adtem = new cn.waps.AdView(this, lView);
                adtem.DisplayAd(50); // 以50秒刷新一次
                addContentView(lView, paramst);

            } else {
                this.setContentView(pgnView);
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) { // keyCode == 4 为物理实体按键'返回'键
            // Released here and again in onDestroy; the isHeld check makes the second release a
            // no-op.
            if (pgnView.wakeLock.isHeld()) {
                pgnView.wakeLock.release();
            }
            // Set only on Back, so leaving any other way gives the caller the default
            // RESULT_CANCELED.
            setResult(RESULT_OK);
            this.finish();
        } else {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                app.setSettingSource(2);
                Intent it = getIntent();
                it.setClass(this, SettingActivity.class);
                startActivityForResult(it, 0);
            }
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    // Releases the viewer's wake lock also when the screen goes without Back.
    protected void onDestroy() {
        super.onDestroy();
        if (pgnView.wakeLock.isHeld()) {
            pgnView.wakeLock.release();
        }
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
