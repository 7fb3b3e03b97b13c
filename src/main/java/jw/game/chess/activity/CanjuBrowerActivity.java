/*
 * Browses a tree of stored game entries as a list. loadList fetches the children of one parent id
 * from GameFileDao into the shared items list and tells the adapter to redraw. Tapping a folder
 * entry (fileType 0) descends into it; tapping a game loads it into MyApplication and opens
 * GameActivity for a result. When that returns OK with the level-passed flag set, the entry is
 * marked, the list is reloaded and, if auto-next is on, the following position is opened at once.
 */
package jw.game.chess.activity;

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

import java.util.ArrayList;
import java.util.List;

import jw.game.chess.R;
import jw.game.chess.pub.MyApplication;

import unnamed.FileInfo;
import unnamed.FileListAdapter;
import unnamed.Game;
import unnamed.GameFileDao;
import unnamed.ItemLongClickListener;

public class CanjuBrowerActivity extends ListActivity {
    MyApplication app;
    private BaseAdapter adapter = null;

    /**
     * Parent id of the list now shown; 1 is the top level, the point at which onKeyDown's Back
     * finishes the screen instead of climbing.
     */
    private int category = 1;    //父分类
    private FileInfo selectedItem = new FileInfo();
    /**
     * Owned by this activity and handed to the adapter in onCreate; loadList refills it in place
     * so the adapter keeps the same reference.
     */
    private List<FileInfo> items = new ArrayList<FileInfo>();
    int selectedPosition = 0;

    /**
     * On a null listing nothing changes: the old items, category and parentId stay as they were.
     */
    private void loadList(int parentId) {
        ArrayList<FileInfo> fiList = GameFileDao.listFiles(this, parentId);
        if (fiList != null) {
            items.clear();
            items.addAll(fiList);
            fiList.clear();
            category = parentId;
            selectedItem.parentId = parentId;
            // 通知listView数据发生变化，更新视图
            adapter.notifyDataSetChanged();
        }

    }

    // 处理ACTIVITY返回消息
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (app.isLevelPassed()) {// 如果是挑战返回，去掉棋谱的修改标记
                GameFileDao.markSuccess(this, selectedItem.fileId);
                app.setLevelPassed(false);
                loadList(selectedItem.parentId);//刷新
                if (app.isAutoNextLevel()) {//过关自动循环
                    app.setAutoNextLevel(false);
                    // Points at the entry after the one just played; with 5 items and position 3,
                    // index 4 exists, so it is opened directly and the return skips the reload and
                    // restoreSound below.
                    selectedPosition++;//指向下一局
                    if (items.size() > selectedPosition) {
                        onListItemClick(null, null, selectedPosition, 0L);
                        return;
                    } else {
                        Toast.makeText(this, "此局已是最后一局,请重新选择!!!", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                loadList(selectedItem.parentId);//刷新
            }
        }
        app.restoreSound();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) getApplicationContext();
        app.restoreSound();
        LayoutInflater mInflater = LayoutInflater.from(this);
        final View bg = mInflater.inflate(R.layout.view, null);
        final BitmapDrawable background = new BitmapDrawable(
                getResources(),
                app.layout.getMenuBitmap(11));
        bg.setBackgroundDrawable(background);

        setContentView(bg);
        this.getListView().setOnItemLongClickListener(new ItemLongClickListener(this));//设置栏目长按事件
        adapter = new FileListAdapter(this, items, app.getScreenWidth());
        setListAdapter(adapter);
        // Runs after setListAdapter because loadList calls notifyDataSetChanged on the adapter.
        loadList(category);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) { // keyCode == 4 为物理实体按键'返回'键
            // Back from any sub-folder jumps straight to category 1, not to that folder's own
            // parent.
            if (category != 1 && selectedItem != null) {
                loadList(1);
            } else {
                this.finish();
            }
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

    protected void onListItemClick(ListView l, View v, int position, long id) {
        this.selectedPosition = position;
        // Read again by onActivityResult, which uses its fileId and parentId once the game screen
        // returns.
        selectedItem = items.get(position);
        if (selectedItem.fileType == 0) {
            //如果是目录，加载当前目录文件
            loadList(selectedItem.fileId);
        } else {
            //如果是文件，打开游戏
            Game game = GameFileDao.loadGame(this, selectedItem.fileId, false);
            app.setCurrentGame(game);
            Intent intent = new Intent();
            items.set(position, selectedItem);
            app.setLevelPassed(false);
            app.setGameName(selectedItem.fileName);
            intent.setClass(CanjuBrowerActivity.this, GameActivity.class);
            startActivityForResult(intent, 0);
        }
    }
}
