/*
 * Lists the game files of one category from GameFileDao and runs their levels in list order, so a
 * level can start only after the entry before it is marked successful. Category 3 is the root.
 * Tapping a fileType 0 entry loads that category and auto-starts its first unsolved level; tapping
 * any other entry goes through startLevel, which stores the game in MyApplication and opens
 * GameActivity for a result. On return, a passed level is marked successful, the list is reloaded,
 * and when auto-next is set the next unsolved level starts. Back returns to category 3 or
 * finishes.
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

import java.util.ArrayList;
import java.util.List;

import jw.game.chess.R;
import jw.game.chess.pub.MyApplication;

import unnamed.BrowserDialogListener;
import unnamed.GameFileDao;
import unnamed.FileInfo;
import unnamed.ItemLongClickListener;
import unnamed.Game;
import unnamed.FileListAdapter;

public class TiaozhanBrowerActivity extends ListActivity {

	private BaseAdapter listAdapter = null;

	private int category = 3;

	/**
	 * Entry last tapped or auto-picked; its fileId and parentId drive marking success and
	 * reloading the list after a game.
	 */
	private FileInfo currentEntry = new FileInfo();

	MyApplication app;
	/**
	 * Shared with FileListAdapter; loadCategory refills it in place, so the adapter's reference
	 * stays valid.
	 */
	private List entries = new ArrayList();

	/**
	 * With needLoadFirst, the first entry with fileType 1 and isSuccess 0 is started at once. A
	 * null result from listFiles leaves the list and category unchanged.
	 */
	private void loadCategory(int categoryId, boolean needLoadFirst) {
		ArrayList listFile = GameFileDao.listFiles(this, categoryId);
		if (listFile != null) {
			entries.clear();
			entries.addAll(listFile);
			category = categoryId;
			listAdapter.notifyDataSetChanged();
			if(needLoadFirst){
				for (int x = 0; x < listFile.size(); x++) {
					if (((FileInfo) listFile.get(x)).fileType == 1
							&& ((FileInfo) listFile.get(x)).isSuccess == 0) {
						currentEntry = (FileInfo) entries.get(x);
						startLevel(x);
						break;
					}
				}
			}
			// The DAO list is cleared only after its items were copied into entries.
			listFile.clear();
		}
	}
	
	public void startLevel(int index) {
		FileInfo fileInfo;
		// Precondition: currentEntry is the entry at index; it is written back there before the
		// gate check reads the list.
		entries.set(index, currentEntry);
		// 判断是否可以开始进行游戏
		if (index == 0
			|| (index > 0 && ((FileInfo) entries.get(index - 1)).isSuccess == 1)) {
			fileInfo = currentEntry;
			// Starts from the entry's stored success; onActivityResult reads this flag to decide
			// whether to mark the level.
			app.setLevelPassed(fileInfo.isSuccess == 1);
			Game gm = GameFileDao.loadGame(this, fileInfo.fileId, true);
			app.setCurrentGame(gm);
			Intent intent = new Intent();
			app.setGameName(fileInfo.fileName);
			intent.setClass(this, GameActivity.class);
			startActivityForResult(intent, 0);
		} else {
			new AlertDialog.Builder(this)
			.setTitle("游戏提示")
			.setMessage(
					"前一关卡还完成，请依次挑战喔！！！")
					.setNegativeButton(
							"确定",
							new BrowserDialogListener(this))
							.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Non-OK results skip marking and reloading, but sound is restored in every case.
		if(resultCode == RESULT_OK){
			if(app.isLevelPassed()){
				GameFileDao.markSuccess(this, currentEntry.fileId);
				app.setLevelPassed(false);
				// Reloads the parent category so the list reflects the new isSuccess; the
				// auto-next flag is cleared before the next level starts.
				loadCategory(currentEntry.parentId, false);
				if(app.isAutoNextLevel()){
					app.setAutoNextLevel(false);
					/* 游戏成功 */
					for (int x = 1; x < entries.size(); x++) {
						FileInfo entry = (FileInfo) entries.get(x);
						if (entry.fileType == 1 && entry.isSuccess == 0) {
							currentEntry = (FileInfo) entries.get(x);
							startLevel(x);
							return;
						}
					}
					Toast.makeText(this, "恭喜您,此类关已全部挑战完!!!", Toast.LENGTH_SHORT).show();
				}
			}else{
				loadCategory(currentEntry.parentId, false);
			}
		}
		app.restoreSound();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplicationContext();
		app.restoreSound();
		LayoutInflater factory = LayoutInflater.from(this);
		View view = factory.inflate(R.layout.view, null);
		BitmapDrawable bm = new BitmapDrawable(getResources(), app.layout.getMenuBitmap(11));
		view.setBackgroundDrawable(bm);
		setContentView(view);
		listAdapter = new FileListAdapter(this, entries, app.getScreenWidth());
		setListAdapter(listAdapter);
		// The first load of the root category auto-starts its first unsolved level.
		loadCategory(category, true);
		getListView().setOnItemLongClickListener(new ItemLongClickListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Game game = app.getCurrentGame();
			// If the current game's type is xqf (case ignored), back finishes with RESULT_OK
			// whatever category is shown.
			if(game != null && game.getType().equalsIgnoreCase("xqf"))
			{
				setResult(RESULT_OK);
				finish();
			}
			else{
				// From a subcategory, back reloads category 3 instead of leaving.
				if (category != 3 && currentEntry != null) {
					loadCategory(3, false);
				} else {
					setResult(RESULT_OK);
					finish();
				}
			}
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Menu sets setting source 0 and reuses this activity's intent, retargeted to
			// SettingActivity; the key still goes on to super.
			app.setSettingSource(0);
			Intent intent = getIntent();
			intent.setClass(this, SettingActivity.class);
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position,
			long id) {
		currentEntry = (FileInfo) entries.get(position);
		// fileType 0 entries open as categories with auto-start; others pass through the order
		// gate in startLevel.
		if (currentEntry.fileType == 0) {
			loadCategory(currentEntry.fileId, true);
		} else {
			startLevel(position);
		}
		
	}

	@Override
	protected void onPause() {
		app.saveVolume();
		super.onPause();
	}

	@Override
	protected void onRestart() {
		app.restoreSound();
		super.onRestart();
	}
}
