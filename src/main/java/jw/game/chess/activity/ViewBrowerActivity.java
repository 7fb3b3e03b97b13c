/*
 * Browses game files starting from category 2 and opens a chosen game in PgnViewActivity for
 * viewing, with no ordering gate. fileType 0 entries reload the list with that category. Other
 * entries load their Game into MyApplication, are marked read and start the viewer for a result.
 * When it returns, the list of the entry's parent category is reloaded. Back steps to category 2
 * from a subcategory or finishes.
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

import java.util.ArrayList;
import java.util.List;

import jw.game.chess.R;
import jw.game.chess.pub.MyApplication;

import unnamed.GameFileDao;
import unnamed.FileInfo;
import unnamed.ItemLongClickListener;
import unnamed.Game;
import unnamed.FileListAdapter;

public class ViewBrowerActivity extends ListActivity {
	private BaseAdapter listAdapter = null;

	private int category = 2;

	private FileInfo currentEntry = new FileInfo();

	private List entries = new ArrayList();
	MyApplication app;

	/**
	 * On success, stores the loaded category in currentEntry.parentId, which onActivityResult uses
	 * to reload the same list; a null result from listFiles leaves everything unchanged.
	 */
	private void loadCategory(int categoryId) {
		ArrayList listFile = GameFileDao.listFiles(this, categoryId);
		if (listFile != null) {
			entries.clear();
			entries.addAll(listFile);
			listFile.clear();
			category = categoryId;
			currentEntry.parentId = categoryId;
			listAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Both the viewer and the settings screen are started for a result, so an OK from either
		// reloads the list.
		if (resultCode == RESULT_OK) {
			loadCategory(currentEntry.parentId);
		}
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
		loadCategory(category);
		getListView().setOnItemLongClickListener(new ItemLongClickListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back from any subcategory goes straight to category 2, not one level up.
			if (category != 2 && currentEntry != null) {
				loadCategory(2);
			} else {
				finish();
			}
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Uses setting source 2 and starts for a result, unlike the challenge browser, which
			// passes 0 and uses plain startActivity.
			app.setSettingSource(2);
			Intent intent = getIntent();
			intent.setClass(this, SettingActivity.class);
			startActivityForResult(intent,0);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position,
			long id) {
		currentEntry = (FileInfo) entries.get(position);
		if (currentEntry.fileType == 0) {
			loadCategory(currentEntry.fileId);
		} else {
			// Game and name are placed on app, and the entry is marked read, before the viewer
			// starts.
			Game gm = GameFileDao.loadGame(this, currentEntry.fileId, true);
			app.setCurrentGame(gm);
			app.setGameName(currentEntry.fileName);
			Intent intent = new Intent();
			FileInfo fileInfo = currentEntry;
			entries.set(position, fileInfo);
			GameFileDao.markRead(this, currentEntry.fileId);
			intent.setClass(this, PgnViewActivity.class);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onPause() {
		// Sound state is saved whenever the screen pauses and restored in onRestart when it comes
		// back.
		app.saveVolume();
		super.onPause();
	}

	@Override
	protected void onRestart() {
		app.restoreSound();
		super.onRestart();
	}
}
