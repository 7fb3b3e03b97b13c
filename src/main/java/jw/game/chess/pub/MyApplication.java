/*
 * Holds app-wide state shared by the screens: settings kept in the "settings" SharedPreferences,
 * background music and effect sounds, the screen layout with its bitmaps, the game and board
 * handed from one screen to the next, and Paint objects built on demand. loadSettings fills the
 * setting fields and then starts or pauses the music to match. saveSettings writes the settings
 * back and stamps the help counter with today's date. Screen width and height must be set before
 * loadData builds the layout, and loadData must run before loadPieceImages, which draws on that
 * layout.
 */
package jw.game.chess.pub;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jw.game.chess.R;

import unnamed.BoardUtils;
import unnamed.Game;
import unnamed.MenuScreenUtil;
import unnamed.SoundPlayer;

/**
 * 全局变量: 屏幕布局, 声音, 设置 (保存在 SharedPreferences 中) 以及各界面之间传递的棋局.
 */
public class MyApplication extends Application {
	// 屏幕布局及图片
	public MenuScreenUtil layout;
	// 音效
	public SoundPlayer sound;
	/**
	 * Null until music is first switched on, and null again after releaseSound;
	 * applyBackgroundSound creates it when needed.
	 */
	private MediaPlayer music;
	private Activity activity;

	private int screenWidth, screenHeight;
	/**
	 * Music-stream volume captured by saveVolume; -1 means nothing was saved, so restoreSound
	 * leaves the system volume alone.
	 */
	private int volume = -1;

	// 设置
	private boolean backgroundSoundOn, effectSoundOn, playerFirst, noteOn;
	private int chessStyle, chessDirection, playerSide, gameLevel, computerHandicap, userHandicap,
			viewSpeed, helpCount, adType;
	/**
	 * Code of the piece bitmaps now loaded (chessStyle * 2 + chessDirection); -1 matches no code,
	 * so the first loadPieceImages always loads.
	 */
	private int loadedPieceStyle = -1;

	// 各界面之间传递的状态
	private int gameMode, settingSource, savedState;
	private Game currentGame;
	private String gameName;
	private int[][] gameBoard;
	private boolean levelPassed, autoNextLevel;

	private Paint paint, selectedPaint, boardPaint, linePaint, warnPaint;

	/**
	 * Every setting, the help counter and the unlock key live in this one private preferences
	 * file.
	 */
	private SharedPreferences prefs() {
		return getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public void loadSettings() {
		SharedPreferences sp = prefs();
		backgroundSoundOn = sp.getBoolean("backgroundSound", true);
		effectSoundOn = sp.getBoolean("effectSound", true);
		chessStyle = sp.getInt("chessStyle", 0);
		chessDirection = sp.getInt("chessDirection", 0);
		playerFirst = sp.getBoolean("playerFirst", true);
		playerSide = sp.getInt("playerSide", 1);
		gameLevel = sp.getInt("gameLevel", 1);
		computerHandicap = sp.getInt("computerHandicap", 0);
		userHandicap = sp.getInt("userHandicap", 0);
		noteOn = sp.getBoolean("note", true);
		viewSpeed = sp.getInt("viewSpeed", 1);
		// 求助次数按天计: 换了一天重新从 3 次开始
		helpCount = today().equals(sp.getString("helpDay", null)) ? sp.getInt("helpCount", 3) : 3;
		// adType is only read here; saveSettings does not write it back.
		adType = sp.getInt("adType", 0);
		// Applying the music setting at load means a stored "off" pauses any playing music and a
		// stored "on" starts it at once.
		applyBackgroundSound();
	}

	public void saveSettings() {
		// Writes every setting except adType in one commit, which blocks until the file is
		// written; helpDay is set to today so the saved helpCount counts as today's on the next
		// load.
		prefs().edit().putBoolean("backgroundSound", backgroundSoundOn).putBoolean("effectSound", effectSoundOn)
				.putInt("chessStyle", chessStyle).putInt("chessDirection", chessDirection)
				.putBoolean("playerFirst", playerFirst).putInt("playerSide", playerSide)
				.putInt("gameLevel", gameLevel).putInt("computerHandicap", computerHandicap)
				.putInt("userHandicap", userHandicap).putBoolean("note", noteOn).putInt("viewSpeed", viewSpeed)
				.putInt("helpCount", helpCount).putString("helpDay", today()).commit();
	}

	private static String today() {
		// Locale.US keeps the eight digits ASCII whatever the device locale, so stamps written and
		// compared under different locales still match.
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	/**
	 * 载入菜单和棋盘的图片资源, 按屏幕宽度选择素材.
	 */
	public void loadData() {
		// Built from the current screen size, so setScreenWidth and setScreenHeight must have been
		// called first; each call replaces the earlier layout and its bitmaps.
		layout = new MenuScreenUtil(getAssets(), screenWidth, screenHeight);
	}

	/**
	 * Builds the piece images for the current style and direction; nothing is rebuilt while the
	 * loaded style still matches.
	 */
	public void loadPieceImages() {
		// Packs both settings into one number, taking chessDirection as 0 or 1: style 1 with
		// direction 1 gives 3, and style 2 with direction 0 gives 4, so each pair has its own
		// code.
		int style = chessStyle * 2 + chessDirection;
		if (loadedPieceStyle != style) {
			// The old bitmaps are dropped before the new set is loaded.
			layout.chessBitmap = null;
			layout.loadChessBitmaps(chessStyle, chessDirection);
			loadedPieceStyle = style;
		}
	}

	/**
	 * Passing -1 forces the next loadPieceImages to reload even when the style has not changed.
	 */
	public void setLoadedPieceStyle(int loadedPieceStyle) {
		this.loadedPieceStyle = loadedPieceStyle;
	}

	// ---- 声音 ----
	public void initSound() {
		sound = new SoundPlayer(this);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** 背景音乐按设置开关. */
	public void applyBackgroundSound() {
		if (backgroundSoundOn) {
			if (music == null) {
				// The player is made once and kept; later calls only restart it.
				music = MediaPlayer.create(this, R.raw.bgmusic);
			}
			// create gives null where the player cannot read the file
			if (music != null) {
				music.setLooping(true);
				music.start();
			}
		} else if (music != null && music.isPlaying()) {
			music.pause();
		}
	}

	/** 存储当前音量并暂停背景音乐. */
	public void saveVolume() {
		// Records the music-stream volume so that restoreSound can put it back.
		volume = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
		if (music != null && music.isPlaying()) {
			music.pause();
		}
	}

	/** 恢复音量及背景音乐. */
	public void restoreSound() {
		if (volume >= 0) {
			((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}
		// Music resumes only if backgroundSoundOn is still true.
		applyBackgroundSound();
	}

	/** 菜单上的声音开关: 存入设置并生效. */
	public void updateSound() {
		saveSettings();
	}

	public void releaseSound() {
		if (music != null) {
			music.release();
			// Nulling the player lets applyBackgroundSound create a fresh one later.
			music = null;
		}
		if (sound != null) {
			// The SoundPool is released but sound stays set, so effects need another initSound
			// before they can play.
			sound.soundPool.release();
		}
	}

	public void releaseResources() {
		releaseSound();
	}

	public boolean isSoundOn() {
		// isSoundOn and setSoundOn use the same effectSoundOn flag as isEffectSoundOn and
		// setEffectSoundOn; background music has its own flag.
		return effectSoundOn;
	}

	public void setSoundOn(boolean soundOn) {
		this.effectSoundOn = soundOn;
	}

	public boolean isEffectSoundOn() {
		return effectSoundOn;
	}

	public void setEffectSoundOn(boolean effectSoundOn) {
		this.effectSoundOn = effectSoundOn;
	}

	public boolean isBackgroundSoundOn() {
		return backgroundSoundOn;
	}

	public void setBackgroundSoundOn(boolean backgroundSoundOn) {
		this.backgroundSoundOn = backgroundSoundOn;
	}

	// ---- 屏幕 ----
	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	// ---- 设置 ----
	public int getChessStyle() {
		return chessStyle;
	}

	public void setChessStyle(int chessStyle) {
		this.chessStyle = chessStyle;
	}

	public int getChessDirection() {
		return chessDirection;
	}

	public void setChessDirection(int chessDirection) {
		this.chessDirection = chessDirection;
	}

	public boolean isPlayerFirst() {
		return playerFirst;
	}

	public void setPlayerFirst(boolean playerFirst) {
		this.playerFirst = playerFirst;
	}

	public boolean isComputerFirst() {
		return !playerFirst;
	}

	/** 1 红方, 2 黑方. */
	public int getPlayerSide() {
		return playerSide;
	}

	public void setPlayerSide(int playerSide) {
		this.playerSide = playerSide;
	}

	public int getGameLevel() {
		return gameLevel;
	}

	public void setGameLevel(int gameLevel) {
		this.gameLevel = gameLevel;
	}

	/** The level handed to the engine's move search. */
	public int getDifficulty() {
		// Returns gameLevel unchanged, so difficulty and level are one setting.
		return gameLevel;
	}

	public int getComputerHandicap() {
		return computerHandicap;
	}

	public void setComputerHandicap(int computerHandicap) {
		this.computerHandicap = computerHandicap;
	}

	public int getUserHandicap() {
		return userHandicap;
	}

	public void setUserHandicap(int userHandicap) {
		this.userHandicap = userHandicap;
	}

	public boolean isNoteOn() {
		return noteOn;
	}

	public void setNoteOn(boolean noteOn) {
		this.noteOn = noteOn;
	}

	public int getViewSpeed() {
		return viewSpeed;
	}

	public void setViewSpeed(int viewSpeed) {
		this.viewSpeed = viewSpeed;
	}

	/** 打谱间隔(毫秒), 按 view_speed 的顺序: 快, 中, 慢. */
	public int getPlayInterval() {
		// viewSpeed must be 0, 1 or 2; the stored default of 1 gives a 1000 ms step.
		return new int[] { 500, 1000, 2000 }[viewSpeed];
	}

	public int getAdType() {
		return adType;
	}

	/** 0 菜单, 1 对局, 2 打谱. */
	public void setSettingSource(int settingSource) {
		this.settingSource = settingSource;
	}

	// ---- 挑战求助 ----
	public int getHelpCount() {
		return helpCount;
	}

	public void setHelpCount(int helpCount) {
		this.helpCount = helpCount;
		// Written at once with today's stamp, so a used help is kept across a restart on the same
		// day without waiting for saveSettings.
		prefs().edit().putInt("helpCount", helpCount).putString("helpDay", today()).commit();
	}

	/** 棋谱解锁: 保存的注册码须与本机的注册码相同. */
	public boolean isPgnUnlocked() {
		// A missing stored key reads as null and equals(null) is false, so the records stay locked
		// until a key equal to the device key is saved.
		return BoardUtils.getdeviceKey("pgn", getContentResolver()).equals(prefs().getString("pgnKey", null));
	}

	// ---- 棋局 ----
	public int getGameMode() {
		return gameMode;
	}

	public void setGameMode(int gameMode) {
		this.gameMode = gameMode;
	}

	public Game getCurrentGame() {
		return currentGame;
	}

	public void setCurrentGame(Game currentGame) {
		this.currentGame = currentGame;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public int[][] getCustomBoard() {
		// Returns the array itself, as passed to setGameBoard, so a caller's changes are seen by
		// every other screen.
		return gameBoard;
	}

	public void setGameBoard(int[][] gameBoard) {
		this.gameBoard = gameBoard;
	}

	public void setSavedState(int savedState) {
		this.savedState = savedState;
	}

	public boolean isLevelPassed() {
		return levelPassed;
	}

	public void setLevelPassed(boolean levelPassed) {
		this.levelPassed = levelPassed;
	}

	public boolean isAutoNextLevel() {
		return autoNextLevel;
	}

	public void setAutoNextLevel(boolean autoNextLevel) {
		this.autoNextLevel = autoNextLevel;
	}

	// ---- 画笔 ----
	public Paint getPaint() {
		// Each Paint is built on first use and then shared by every caller, so a caller that
		// changes one changes it for all.
		if (paint == null) {
			paint = new Paint();
		}
		return paint;
	}

	/** 选中的按钮和棋子加亮显示. */
	public Paint getSelectedPaint() {
		if (selectedPaint == null) {
			selectedPaint = new Paint();
			// LightingColorFilter multiplies each channel by the first colour and adds the second:
			// 0xFFFFFF keeps the image as it is, and 0x505000 adds 0x50 to red and green, which
			// gives a yellow tint.
			selectedPaint.setColorFilter(new LightingColorFilter(0xFFFFFF, 0x505000));
		}
		return selectedPaint;
	}

	public Paint getBoardPaint() {
		if (boardPaint == null) {
			boardPaint = new Paint();
			// Bitmap filtering smooths the board when it is scaled to the screen.
			boardPaint.setFilterBitmap(true);
		}
		return boardPaint;
	}

	public Paint getLinePaint() {
		if (linePaint == null) {
			linePaint = new Paint();
			linePaint.setColor(Color.BLUE);
			linePaint.setStrokeWidth(3);
			linePaint.setAntiAlias(true);
		}
		return linePaint;
	}

	/** 被将死的将帅用红色显示. */
	public Paint warnPaint() {
		if (warnPaint == null) {
			warnPaint = new Paint();
			// The 0xFF0000 multiplier keeps only the red channel and 0x400000 raises it further,
			// so the piece is drawn in red tones.
			warnPaint.setColorFilter(new LightingColorFilter(0xFF0000, 0x400000));
		}
		return warnPaint;
	}
}
