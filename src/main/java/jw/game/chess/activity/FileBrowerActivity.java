/*
 * Walks the storage directory tree and lets the user pick a game record file. loadDirectory lists
 * one path through FileUtil into the shared entries list and refreshes the adapter. Tapping a
 * directory descends; tapping a .pgn or .xqf file stores it as selectedEntry and shows a
 * three-option dialog whose clicks go to FileSelectListener. Back climbs to the parent until the
 * storage root is reached, and an OK result reloads the folder that holds the selected file.
 */
package jw.game.chess.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jw.game.chess.R;
import jw.game.chess.pub.MyApplication;

import unnamed.FileAdapter;
import unnamed.FileItem;
import unnamed.FileSelectListener;
import unnamed.FileUtil;

public class FileBrowerActivity extends ListActivity {
    public MyApplication app;
    private BaseAdapter adapter = null;
    private String rootDir = "";
    private String currentPath = "";
    private List<FileItem> entries = new ArrayList<FileItem>();
    /**
     * Order matters: the dialog passes the clicked index 0–2 to optionClickListener.
     */
    private String[] optionItems = {"观棋", "挑战", "查看棋谱信息"};
    private FileSelectListener optionClickListener = new FileSelectListener(this, 1);
    private FileItem selectedEntry;

    /**
     * Static accessor for the entry last tapped; it is null until a list item has been tapped.
     */
    public static FileItem getSelectedEntry(FileBrowerActivity context) {
        return context.selectedEntry;
    }

    /**
     * A null listing leaves entries and currentPath unchanged, so the screen stays on the previous
     * directory.
     */
    private void loadDirectory(String path) {
        ArrayList<FileItem> dirList
                = FileUtil.listFiles(this, path);
        if (dirList != null) {
            entries.clear();
            entries.addAll(dirList);
            dirList.clear();
            currentPath = path;
            // 通知listView数据发生变化，更新视图
            adapter.notifyDataSetChanged();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {    // RESULT_OK = -1
            // 重新加载所选文件所在目录
            loadDirectory(new File(selectedEntry.path).getParent());
        }
        app.restoreSound();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) getApplicationContext();
        app.restoreSound();
        rootDir = FileUtil.getStoragePath();//sdcard路径;
        currentPath = rootDir;
        LayoutInflater mInflater = LayoutInflater.from(this);
        final View bg = mInflater.inflate(R.layout.view, null);
        final BitmapDrawable background = new BitmapDrawable(
                getResources(),
                app.layout.getMenuBitmap(11));
        bg.setBackgroundDrawable(background);

        setContentView(bg);
        adapter = new FileAdapter(this, entries, app.getScreenWidth());
        setListAdapter(adapter);
        loadDirectory(currentPath);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) { // keyCode == 4 为物理实体按键'返回'键
            // 如果不是外部存储根目录，跳转到上一级目录，
            // 否则关闭本页面
            if (!currentPath.equals(rootDir)
                    && !currentPath.equals("/")
                    && currentPath.length() >= 3) {
                // 加载当前目录的父目录
                loadDirectory(new File(currentPath).getParent());
            } else {
                this.finish();
            }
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

    protected void onListItemClick(ListView l, View v, int position, long id) {
        selectedEntry = entries.get(position);
        if (selectedEntry.isDirectory) {
            //如果是目录，加载当前目录文件
            loadDirectory(selectedEntry.path);
        } else if (selectedEntry.path.toLowerCase().endsWith(".pgn")//如果是棋谱文件，弹出操作菜单
                || selectedEntry.path.toLowerCase().endsWith(".xqf")
        ) {
            entries.set(position, selectedEntry);
            new AlertDialog.Builder(this).setTitle("选择操作").setItems(optionItems, optionClickListener).create().show();
        } else {
            Toast.makeText(this, "只支持打开[PGN],[XQF]格式的棋谱文件", Toast.LENGTH_SHORT).show();
        }
    }

    protected void onPause() {
        //存储当前音量到设置类;
        app.saveVolume();
        super.onPause();
    }

    protected void onRestart() {
        //恢复声音音量及开关
        app.restoreSound();
        super.onRestart();
    }

    /**
     * Restoring here as well as in onRestart also covers the first launch, right after onCreate.
     */
    protected void onStart() {
        //恢复声音音量及开关
        app.restoreSound();
        super.onStart();
    }
}
