/*
 * Main menu and entry screen. onCreate measures the screen, sets up sound and settings in
 * MyApplication, copies the bundled database (creating a launcher shortcut when that returns
 * true), loads data, keeps the screen awake, starts the ad SDKs and shows a BoardView.
 * handleMenuOption maps an index 0–7 to a game mode and the screen to open, reusing one
 * launchIntent. Back ends the process through exitApp, which saves settings and releases sound
 * first; onDestroy releases the wake lock and ad resources. Volume is saved on pause and restored
 * on restart and on every activity result.
 */
package jw.game.chess.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;

import java.lang.reflect.Method;

import cn.waps.AppConnect;

import com.dianru.sdk.AdActivity;
import com.dianru.sdk.AdLoader;
import com.kuguo.push.PushAdsManager;

import jw.game.chess.R;
import jw.game.chess.pub.MyApplication;

import unnamed.AdConfig;
import unnamed.BoardView;
import unnamed.DatabaseHelper;

public class ChessGameActivity extends Activity {
    /**
     * One Intent reused for every screen launched from the menu; each case only changes its target
     * class.
     */
    public Intent launchIntent;
    public BoardView gameView;
    public PowerManager.WakeLock wakeLock;
    MyApplication app;

    /**
     * Saves width and height in MyApplication so other screens can size themselves, e.g. the game
     * screens drop ads when the width is 240 or less.
     */
    public void storeScreenSize() {
        int width, height, sdkVersion;
        Display d;
        DisplayMetrics metrics;
        metrics = new DisplayMetrics();
        sdkVersion = Build.VERSION.SDK_INT;
        d = getWindowManager().getDefaultDisplay();
        d.getMetrics(metrics);// 屏幕宽
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        // Below API 13 the metrics height is kept. From 13 on, a Display method found by
        // reflection supplies the full height including on-screen keys; if the call fails the
        // exception is printed and the metrics height stays.
        if (sdkVersion < 13) {
            height = metrics.heightPixels;// 无虚拟键时的屏幕高
        } else if (sdkVersion == 13) {
            try {
                Class c = d.getClass();
                Method method = c.getMethod("getRealHeight");
                height = (Integer) method.invoke(d);//包括虚拟键的在内的高
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (sdkVersion > 13) {
            try {
                Class c = d.getClass();
                Method method = c.getMethod("getRawHeight");
                height = (Integer) method.invoke(d);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        app.setScreenHeight(height);//保存屏幕高度
        app.setScreenWidth(width);//保存屏幕宽度
    }


    /**
     * Cases 0–3 store their mode in MyApplication before opening the screen; 4 and 5 leave the
     * mode unchanged, and an index outside 0–7 does nothing.
     */
    public void handleMenuOption(int menuOption) {
        switch (menuOption) {
            case (0)://新游戏
                app.setGameMode(0);
                launchIntent.setClass(this, GameActivity.class);
                startActivityForResult(launchIntent, 0);
                break;
            case (1): // 棋谱
                app.setGameMode(1);
                launchIntent.setClass(this, CanjuBrowerActivity.class);
                startActivityForResult(launchIntent, 0);
                break;
            case (2): // 示例
                app.setGameMode(2);
                launchIntent.setClass(this, ViewBrowerActivity.class);
                startActivityForResult(launchIntent, 0);
                break;
            case (3)://挑战中心
                app.setGameMode(3);
                launchIntent.setClass(this, TiaozhanBrowerActivity.class);
                // This, the import and the help screens start without a result, so
                // onActivityResult's restoreSound does not run when they close.
                startActivity(launchIntent);
                break;
            case (4)://导入
                launchIntent.setClass(this, FileBrowerActivity.class);
                startActivity(launchIntent);
                break;
            case (5)://帮助
                launchIntent.setClass(this, HelpActivity.class);
                startActivity(launchIntent);
                break;
            case (6)://退出
                exitApp();
                break;
            case (7)://声音
                // Flips the flag first, then updateSound applies the new value.
                app.setSoundOn(!app.isSoundOn());
                app.updateSound();
                break;
        }
    }

    public void exitApp() {
        app.saveSettings();//保存设置
        app.releaseSound();//释放声音
        AppConnect.getInstance(this).finalize();
        AdLoader.destroy();
        this.finish();
        // Settings are saved and sound released before this because System.exit ends the process
        // at once.
        System.exit(0);
    }

    public void createShortcut() {
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra("duplicate", false);// 不允许重复创建
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));// 快捷方式的标题
        Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.icon);// 快捷方式的图标
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        // The shortcut's action reopens this activity.
        Intent intent = new Intent(getApplicationContext(), ChessGameActivity.class);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);// 快捷方式的动作
        sendBroadcast(shortcutIntent);//发送广播
    }

    // 处理ACTIVITY返回消息
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        app.restoreSound();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        app = (MyApplication) getApplicationContext(); //获取全局变量
        // 存储屏幕高宽
        this.storeScreenSize();
        app.initSound(); // 初始化声音资源
        app.setActivity(this); //传入声音播放类--保存音频资源
        app.loadSettings();//载入设置
        // Must come before setContentView, which is only called at the end of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        launchIntent = new Intent();
        gameView = new BoardView(this);
        DatabaseHelper dh = new DatabaseHelper(this);
        // A false return creates no shortcut, so the shortcut is tied to the database copy.
        if (dh.copyDatabaseFromAssets()) {//复制数据库时创建快捷方式
            createShortcut();
        }

        app.loadData();
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Keeps the screen on at full brightness while this activity lives; onDestroy releases it.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "");
        wakeLock.acquire();
        //初始化广告
        AppConnect.getInstance(AdConfig.getWapsAppId(), "WAPS", this);
        //校验广告keycode，不匹配则退出
        try {
            ComponentName cn = new ComponentName(this, AdActivity.class);
            Bundle data = getPackageManager().getActivityInfo(cn,
                    PackageManager.GET_META_DATA).metaData;
            // Compares the keycode in AdActivity's manifest meta-data with AdConfig's value and
            // ends the process on a mismatch; if the activity is not found the check is silently
            // skipped.
            if (!data.get("com.dianru.sdk.keycode").equals(AdConfig.getDianruKeycode())) {
                AdLoader.destroy();
                this.finish();
                System.exit(0);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        PushAdsManager padm = PushAdsManager.getInstance(this);
        padm.setCooId(this, AdConfig.getKuguoCooId());
        padm.receivePushMessage(this, false);// 设置在应用退出之后是否显示广告
        this.setContentView(gameView);
    }

    // 释放资源
    protected void onDestroy() {
        super.onDestroy();
        // isHeld guards the release, since releasing a lock that is not held throws.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        app.releaseResources();
        AdLoader.destroy();
        AppConnect.getInstance(this).finalize();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) { // keyCode == 4 为物理实体按键'返回'键
            exitApp();
        } else {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                app.setSettingSource(0);
                // The result comes back through onActivityResult, which restores sound.
                startActivityForResult(new Intent(this, SettingActivity.class), 0);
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
