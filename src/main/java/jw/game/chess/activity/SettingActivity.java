/*
 * Shows a settings screen that mirrors the sound, piece style, board direction, move order, level,
 * handicap, note and speed values held by the shared MyApplication object, and writes them back
 * when the back key is pressed. onCreate reads each value from app and checks the matching radio
 * button or selects the matching spinner position. onKeyDown reverses that mapping, saves the
 * settings and closes the activity. The background sound flag read at creation is kept, so
 * background sound is re-applied only when that flag changed. onPause and onRestart save and
 * restore sound state as the screen leaves and returns.
 */
package jw.game.chess.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import jw.game.chess.R;
import jw.game.chess.pub.MyApplication;

public class SettingActivity extends Activity {
	/**
	 * Background sound flag as read in onCreate after restoreSound; compared on exit to decide
	 * whether applyBackgroundSound must run.
	 */
	private boolean initialSound;
	MyApplication app;
	/**
	 * Reassigned for each spinner, so only the last adapter stays in this field; the earlier ones
	 * stay reachable through the spinners they were set on.
	 */
	private ArrayAdapter spinnerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplicationContext();
		// Runs before initialSound is read, so the snapshot follows whatever state restoreSound
		// sets up.
		app.restoreSound();
		initialSound = app.isBackgroundSoundOn();
		LayoutInflater factory = LayoutInflater.from(this);
		View view = factory.inflate(R.layout.setting, null);
		// Background is menu bitmap 11 from app.layout, the same call the two browser screens
		// make.
		BitmapDrawable bm = new BitmapDrawable(getResources(), app.layout.getMenuBitmap(11));
		view.setBackgroundDrawable(bm);
		setContentView(view);
		
		RadioGroup background = (RadioGroup) findViewById(R.id.backgroundSetting);
		RadioGroup effect = (RadioGroup) findViewById(R.id.effectSetting);
		RadioGroup style = (RadioGroup) findViewById(R.id.chessStyle);
		RadioGroup direction = (RadioGroup) findViewById(R.id.chessDirection);
		RadioGroup note = (RadioGroup) findViewById(R.id.noteSetting);
		Spinner first = (Spinner) findViewById(R.id.whosFirst);
		Spinner level = (Spinner) findViewById(R.id.gameLeave);
		Spinner cpRangzi = (Spinner) findViewById(R.id.cpRangzi);
		Spinner usrRangzi = (Spinner) findViewById(R.id.usrRangzi);
		Spinner speed = (Spinner) findViewById(R.id.gameSpeed);
		Resources res = getResources();
		
		String[] zouqis = res.getStringArray(R.array.zouqi);
		// Each spinner shows drop_list_hover for the closed item and drop_list_ys for the rows of
		// its open list.
		spinnerAdapter = new ArrayAdapter(this, R.drawable.drop_list_hover, zouqis);
		spinnerAdapter.setDropDownViewResource(R.drawable.drop_list_ys);
		first.setAdapter(spinnerAdapter);

		String[] levels = res.getStringArray(R.array.game_leave);
		spinnerAdapter = new ArrayAdapter(this, R.drawable.drop_list_hover, levels);
		spinnerAdapter.setDropDownViewResource(R.drawable.drop_list_ys);
		level.setAdapter(spinnerAdapter);
		
		String[] rangzis = res.getStringArray(R.array.rangzi);
		spinnerAdapter = new ArrayAdapter(this, R.drawable.drop_list_hover, rangzis);
		spinnerAdapter.setDropDownViewResource(R.drawable.drop_list_ys);
		// cpRangzi and usrRangzi share one adapter over the same array, so a position means the
		// same entry in both.
		cpRangzi.setAdapter(spinnerAdapter);
		usrRangzi.setAdapter(spinnerAdapter);
		
		String[] viewSpeed = res.getStringArray(R.array.view_speed);
		spinnerAdapter = new ArrayAdapter(this, R.drawable.drop_list_hover, viewSpeed);
		spinnerAdapter.setDropDownViewResource(R.drawable.drop_list_ys);
		speed.setAdapter(spinnerAdapter);
		
		if (app.isBackgroundSoundOn()) {
			background.check(R.id.soundOn);
		} else {
			background.check(R.id.soundOff);
		}
		if (app.isEffectSoundOn()) {
			effect.check(R.id.effectOn);
		} else {
			effect.check(R.id.effectOff);
		}
		// Style and direction are stored as ints; 0 checks the first button and any other value
		// checks the second.
		if (app.getChessStyle() == 0) {
			style.check(R.id.normal);
		} else {
			style.check(R.id.modern);
		}
		if (app.getChessDirection() == 0) {
			direction.check(R.id.forward);
		} else {
			direction.check(R.id.reverse);
		}
		// the four spinner entries combine the first-move flag with the side value
		int s = 0;
		// Player first with side 1 gives 0, player first with another side gives 1, computer first
		// with side 1 gives 2, otherwise 3; for example, moving second with side 2 selects 3.
		// onKeyDown inverts this mapping.
		if (app.isPlayerFirst()) {
			if (app.getPlayerSide() == 1)
				s = 0;
			else
				s = 1;
		} else {
			if (app.getPlayerSide() == 1)
				s = 2;
			else
				s = 3;
		}
		first.setSelection(s, true);
		// Level, handicaps and speed are used directly as spinner positions, so each stored value
		// must lie inside its string array.
		level.setSelection(app.getGameLevel(), true);
		cpRangzi.setSelection(app.getComputerHandicap(), true);
		usrRangzi.setSelection(app.getUserHandicap(), true);

		if (app.isNoteOn()) {
			note.check(R.id.noteOn);
		} else {
			note.check(R.id.noteOff);
		}
		speed.setSelection(app.getViewSpeed(), true);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is the only path that writes settings back; other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			RadioGroup background = (RadioGroup) findViewById(R.id.backgroundSetting);
			RadioGroup effect = (RadioGroup) findViewById(R.id.effectSetting);
			RadioGroup style = (RadioGroup) findViewById(R.id.chessStyle);
			RadioGroup direction = (RadioGroup) findViewById(R.id.chessDirection);

			Spinner first = (Spinner) findViewById(R.id.whosFirst);
			Spinner level = (Spinner) findViewById(R.id.gameLeave);
			Spinner cpRangzi = (Spinner) findViewById(R.id.cpRangzi);
			Spinner usrRangzi = (Spinner) findViewById(R.id.usrRangzi);
			Spinner speed = (Spinner) findViewById(R.id.gameSpeed);
			RadioGroup note = (RadioGroup) findViewById(R.id.noteSetting);
			// 游戏背景
			RadioButton rb = (RadioButton) findViewById(background
					.getCheckedRadioButtonId());
			// On/off is decided by the checked button's label text, not its id: any label other
			// than the fixed string compared here counts as on.
			app.setBackgroundSoundOn(!rb.getText().equals("关"));
			// 游戏音效
			rb = (RadioButton) findViewById(effect.getCheckedRadioButtonId());
			app.setEffectSoundOn(!rb.getText().equals("关"));
			// 棋子样式及方向
			rb = (RadioButton) findViewById(style.getCheckedRadioButtonId());
			// Also by label text: a match stores 1, anything else stores 0.
			app.setChessStyle((rb.getText().equals("现代")) ? 1 : 0);
			rb = (RadioButton) findViewById(direction.getCheckedRadioButtonId());
			app.setChessDirection((rb.getText().equals("反向")) ? 1 : 0);

			// Sets the loaded piece style to -1 before any reload; piece images are reloaded only
			// when app.layout.chessBitmap already exists.
			app.setLoadedPieceStyle(-1);
			if (app.layout.chessBitmap != null)
				app.loadPieceImages();

			// Inverse of the onCreate mapping: positions 0 and 1 mean the player moves first,
			// positions 0 and 2 mean side 1, else side 2; for example, position 2 stores computer
			// first with side 1.
			int s = first.getSelectedItemPosition();
			app.setPlayerFirst(s == 0 || s == 1);
			app.setPlayerSide((s == 0 || s == 2) ? 1 : 2);

			app.setGameLevel(level.getSelectedItemPosition());
			app.setComputerHandicap(cpRangzi.getSelectedItemPosition());
			app.setUserHandicap(usrRangzi.getSelectedItemPosition());

			rb = (RadioButton) findViewById(note.getCheckedRadioButtonId());
			app.setNoteOn(!rb.getText().equals("关"));

			app.setViewSpeed(speed.getSelectedItemPosition());
			app.saveSettings();
			// Background sound is re-applied only when the flag differs from the snapshot taken in
			// onCreate.
			if(initialSound != app.isBackgroundSoundOn())
				app.applyBackgroundSound();
			finish();
			// Consumes the back key, so the default key handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
