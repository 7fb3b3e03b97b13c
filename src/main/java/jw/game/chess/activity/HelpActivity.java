/*
 * Shows the help layout over a menu background bitmap from MyApplication and closes on Back. Menu
 * opens settings with source 0, and volume is saved on pause and restored on start and restart.
 */
package jw.game.chess.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import jw.game.chess.R;
import jw.game.chess.pub.MyApplication;

public class HelpActivity extends Activity {
    MyApplication app;

    /**
     * Empty, so unlike the other screens a return from settings does not call restoreSound here;
     * onStart and onRestart still do.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater mInflater = LayoutInflater.from(this);
        final View bg = mInflater.inflate(R.layout.help, null);
        app = (MyApplication) getApplicationContext(); //获取全局变量
        // app is assigned just above because this call and the background lookup below both use
        // it.
        app.restoreSound();
        final BitmapDrawable background = new BitmapDrawable(
                getResources(),
                app.layout.getMenuBitmap(11));
        bg.setBackgroundDrawable(background);
        this.setContentView(bg);
        TextView helpMsg = (TextView) findViewById(R.id.helpMsg);
        helpMsg.setClickable(true);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) { // keyCode == 4 为物理实体按键'返回'键
            this.finish();
        } else {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                app.setSettingSource(0);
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

    protected void onStart() {
        app.restoreSound();
        super.onStart();
    }
}
