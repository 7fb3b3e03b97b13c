package jw.game.chess;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jw.game.chess.activity.*;
import jw.game.chess.pub.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import unnamed.Board;
import unnamed.ChessBoardView;
import unnamed.FenBoardConverter;
import unnamed.MoveInfo;

/** Jobs 3 (new game against the engine) and 4 (settings), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
    static final String START = FenBoardConverter.START_FEN;
    ChessGameActivity menu;
    MyApplication app;
    ChessBoardView v;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the engine's tasks run in place
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        menu = LaunchTest.start();
        app = (MyApplication) menu.getApplication();
        app.setGameLevel(0);
        app.saveSettings();
    }

    GameActivity newGame() {
        LaunchTest.tap(menu.gameView, app.layout.menuList.get(0));
        GameActivity g = Robolectric.buildActivity(GameActivity.class, shadowOf(menu).getNextStartedActivity())
                .setup().get();
        v = g.gameView;
        return g;
    }

    void down(float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    void move(int r0, int c0, int r1, int c1) {
        int h = app.layout.qiziWidth / 2;
        down(app.layout.qiziXPositions[c0] + h, app.layout.qiziYPositions[r0] + h);
        down(app.layout.qiziXPositions[c1] + h, app.layout.qiziYPositions[r1] + h);
    }

    void button(int i) {
        down(app.layout.buttonXPositions[i] + app.layout.buttonWidth / 2,
                app.layout.buttonYPositions[i] + app.layout.buttonHeight / 2);
    }

    static void press(android.app.Activity a, int code) {
        a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    boolean played(int raw) {
        return shadowOf(app.sound.soundPool).wasResourcePlayed(raw);
    }

    static int[][] grid(String fen) {
        return new FenBoardConverter(new Board(480, 800)).parseFen(fen);
    }

    /** m is legal in g with that side to move; g then holds the position after m. */
    static boolean legal(int[][] g, boolean black, MoveInfo m) {
        Board b = new Board(480, 800);
        b.setGrid(g);
        b.setStartSide(black);
        boolean ok = new FenBoardConverter(b).isLegal(m);
        g[m.getEndX()][m.getEndY()] = g[m.getStartX()][m.getStartY()];
        g[m.getStartX()][m.getStartY()] = 0;
        return ok;
    }

    /** From the start a legal red move and a legal black reply were played. */
    int[][] pairPlayed(Board b) {
        int[][] g = grid(START);
        assertEquals(2, b.getHistory().size());
        assertTrue(legal(g, false, b.getHistory().get(0)) && legal(g, true, b.getHistory().get(1)));
        assertTrue(Arrays.deepEquals(g, b.getGrid()) && b.isPlayerTurn());
        return g;
    }

    @Test
    public void newGameAgainstTheEngine() {
        GameActivity game = newGame();
        Board b = v.board;
        assertTrue(Arrays.deepEquals(grid(START), b.getGrid()));
        move(9, 0, 5, 1); // no such chariot move: refused, sound 4
        assertTrue(played(R.raw.nomove) && b.getHistory().isEmpty());
        move(7, 7, 7, 4); // cannon to the centre; the computer answers
        pairPlayed(b);
        assertTrue(played(R.raw.move) && played(R.raw.cpmove));
        button(1); // undo takes back the pair
        assertTrue(b.getHistory().isEmpty() && Arrays.deepEquals(grid(START), b.getGrid()));
        button(2); // hint: a red move for the player, then the reply
        int[][] g = pairPlayed(b);
        // Back keeps the position, the next new game resumes it
        press(game, KeyEvent.KEYCODE_BACK);
        assertTrue(game.isFinishing() && Arrays.deepEquals(g, app.getCustomBoard()));
        game = newGame();
        b = v.board;
        assertTrue(Arrays.deepEquals(g, b.getGrid()) && b.isPlayerTurn());
        // restart with the computer first: the computer opens from the start position
        app.setPlayerFirst(false);
        button(0);
        g = grid(START);
        assertTrue(app.getCustomBoard() == null && b.getHistory().size() == 1);
        assertTrue(legal(g, true, b.getHistory().get(0)) && Arrays.deepEquals(g, b.getGrid()));
        assertTrue(b.isPlayerTurn());
        // the king takes the last attacker: a draw, with the computer's move the only one before
        String draw = "5k3/9/9/9/9/9/9/9/9/3Kp4 w";
        b.setGrid(grid(draw));
        move(9, 3, 9, 4);
        assertEquals(6, b.getState());
        button(1); // the overlay takes the first tap
        button(1); // undo takes back both moves
        assertTrue(b.getState() == 0 && b.getHistory().isEmpty() && Arrays.deepEquals(grid(draw), b.getGrid()));
        button(3);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    /** On a device the engine searches on a worker; its moves land on the UI thread. */
    @Test
    public void engineMovesAreAppliedOnTheUiThread() throws Exception {
        List<Thread> workers = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(r -> workers.add(new Thread(r))); // each started below
        newGame();
        Board b = v.board;
        button(2); // hint
        workers.get(0).start();
        workers.get(0).join();
        assertTrue(b.getHistory().isEmpty()); // nothing applied off the UI thread
        shadowOf(Looper.getMainLooper()).idle(); // the hint is played, the reply's search starts
        assertEquals(1, b.getHistory().size());
        workers.get(1).start();
        workers.get(1).join();
        assertEquals(1, b.getHistory().size());
        shadowOf(Looper.getMainLooper()).idle();
        pairPlayed(b);
    }

    @Test
    public void aFailedFrameIsStillPosted() {
        newGame();
        boolean[] posted = {false};
        ReflectionHelpers.setField(v, "holder", Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (p, m, a) -> {
                    if (m.getName().equals("lockCanvas"))
                        return new Canvas() {
                            public void drawColor(int color) {
                                throw new IllegalStateException("draw");
                            }
                        };
                    posted[0] |= m.getName().equals("unlockCanvasAndPost");
                    return null;
                }));
        down(1, 1); // off the board and the buttons: a frame is drawn
        assertTrue(posted[0]);
    }

    @Test
    public void checkAndMate() {
        newGame();
        Board b = v.board;
        b.setGrid(grid("4k4/8R/9/9/9/R8/9/9/9/3K5 w")); // the player mates
        move(5, 0, 0, 0);
        assertTrue(b.getState() == 1 && b.getHistory().size() == 1 && played(R.raw.win));
        button(0); // the first tap closes the overlay
        button(0);
        shadowOf(app.sound.soundPool).clearPlayed();
        String fen = "3k5/9/9/9/r8/9/6P2/9/8r/4K4 w"; // the computer mates
        b.setGrid(grid(fen));
        move(6, 6, 5, 6);
        assertEquals(2, b.getState());
        assertTrue(played(R.raw.check) && played(R.raw.lose));
        button(1); // the overlay takes the first tap; undo works after a lost game
        assertEquals(2, b.getHistory().size());
        button(1);
        assertEquals(0, b.getState());
        assertTrue(Arrays.deepEquals(grid(fen), b.getGrid()));
    }

    @Test
    public void settingsShowSaveAndTakeEffect() {
        newGame();
        Bitmap[] before = app.layout.chessBitmap;
        MediaPlayer music = ReflectionHelpers.getField(app, "music");
        assertTrue(music.isPlaying());
        press(menu, KeyEvent.KEYCODE_MENU);
        Intent it = shadowOf(menu).getNextStartedActivity();
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, it).setup().get();
        RadioGroup sound = s.findViewById(R.id.backgroundSetting), style = s.findViewById(R.id.chessStyle),
                dir = s.findViewById(R.id.chessDirection);
        Spinner first = s.findViewById(R.id.whosFirst), level = s.findViewById(R.id.gameLeave);
        assertArrayEquals(new int[] {R.id.soundOn, R.id.normal, R.id.forward, 0, 0},
                new int[] {sound.getCheckedRadioButtonId(), style.getCheckedRadioButtonId(),
                        dir.getCheckedRadioButtonId(), first.getSelectedItemPosition(), level.getSelectedItemPosition()});
        sound.check(R.id.soundOff);
        style.check(R.id.modern);
        dir.check(R.id.reverse);
        first.setSelection(3); // computer first, the player black
        level.setSelection(1);
        ((Spinner) s.findViewById(R.id.cpRangzi)).setSelection(6); // both chariots
        ((Spinner) s.findViewById(R.id.usrRangzi)).setSelection(3); // both horses
        press(s, KeyEvent.KEYCODE_BACK);
        assertTrue(s.isFinishing() && !music.isPlaying());
        assertEquals(SettingActivity.class.getName(), it.getComponent().getClassName());
        app.setChessStyle(0);
        app.loadSettings(); // kept in "settings"
        assertTrue(app.getChessStyle() == 1 && app.getChessDirection() == 1 && app.getGameLevel() == 1
                && !app.isBackgroundSoundOn());
        // the new game reloads the rest: the computer (red) opens, both handicaps removed
        newGame();
        Bitmap[] after = app.layout.chessBitmap;
        assertFalse(before[8].sameAs(after[8])); // modern style
        // black glyphs turned 180° (Robolectric leaves matrix copies blank)
        float[] m = new float[9];
        shadowOf(after[1]).getCreatedFromMatrix().getValues(m);
        assertTrue(m[0] < -0.99f && m[4] < -0.99f);
        Board b = v.board;
        assertTrue(!b.isRedSide() && b.getHistory().size() == 1);
        int[][] g = grid(START);
        g[9][0] = g[9][8] = g[0][1] = g[0][7] = 0;
        assertTrue(legal(g, false, b.getHistory().get(0)) && Arrays.deepEquals(g, b.getGrid()));
        assertTrue(b.isPlayerTurn());
    }
}
