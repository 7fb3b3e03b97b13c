package jw.game.chess;

import static jw.game.chess.ImportJobTest.dialog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.*;

import android.app.*;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.*;
import android.view.*;
import android.widget.*;

import java.util.*;
import java.util.concurrent.locks.LockSupport;

import jw.game.chess.activity.*;
import jw.game.chess.pub.MyApplication;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import unnamed.*;

/** Jobs 5 to 8 from the app's start: endgames, examples, challenge levels, delete. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {
    static final int TINT = -10541290;
    ChessGameActivity menu;
    MyApplication app;
    ChessBoardView v; // the open game
    Intent started; // by the last screen

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the engine runs in place
        menu = LaunchTest.start();
        app = (MyApplication) menu.getApplication();
        app.setGameLevel(0);
        app.saveSettings();
    }

    <T extends Activity> T open(Activity from, Class<T> c) {
        started = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(c, started).setup().get();
    }

    <T extends ListActivity> T browser(int option, Class<T> c, String top) {
        LaunchTest.tap(menu.gameView, app.layout.menuList.get(option));
        T b = open(menu, c);
        assertEquals(top, names(b));
        return b;
    }

    static String names(ListActivity b) {
        String s = "";
        for (int i = 0; i < b.getListAdapter().getCount(); i++)
            s += ((FileInfo) b.getListAdapter().getItem(i)).fileName + ";";
        return s;
    }

    static void click(ListActivity b, int i) {
        b.getListView().performItemClick(null, i, i);
    }

    static void back(Activity a) {
        GameJobsTest.press(a, KeyEvent.KEYCODE_BACK);
    }

    static void down(View w, int x, int y) {
        LaunchTest.tap(w, new Hitbox(0, x, x + 2, y, y + 2));
    }

    void move(int r0, int c0, int r1, int c1) {
        down(v, app.layout.qiziXPositions[c0], app.layout.qiziYPositions[r0]);
        down(v, app.layout.qiziXPositions[c1], app.layout.qiziYPositions[r1]);
    }

    void button(View w, int i) {
        down(w, app.layout.buttonXPositions[i], app.layout.buttonYPositions[i]);
    }

    /** Presses button -1 (positive) or -2 of the latest dialog; its text. */
    static CharSequence press(int which) {
        Button b = ShadowAlertDialog.getLatestAlertDialog().getButton(which);
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the listener runs from the main looper
        return b.getText();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    void game(ListActivity b, String name) {
        v = open(b, GameActivity.class).gameView;
        assertEquals(name, toast());
    }

    /** The victory dialog; a button closes the game, b takes its result. */
    void solved(ListActivity b, String button) {
        assertEquals("恭喜你挑战成功！", dialog());
        assertEquals(button, press(button.equals("返回") ? -1 : -2));
        shadowOf(b).receiveResult(started, shadowOf((Activity) v.getContext()).getResultCode(), null);
    }

    /** Row i: the read icon and the tint. */
    static void marked(ListActivity b, int i, int tint) {
        View row = b.getListAdapter().getView(i, null, b.getListView());
        ImageView icon = row.findViewById(R.id.file_icon);
        assertEquals(R.drawable.doc_read, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(tint, ((ColorDrawable) row.getBackground()).getColor() | 0xff000000);
    }

    @Test
    public void endgames() {
        CanjuBrowerActivity b = browser(1, CanjuBrowerActivity.class, "基本杀法;");
        click(b, 0);
        assertEquals("第1局 马后炮;第2局 重炮;第3局 双车错;", names(b));
        back(b);
        assertEquals("基本杀法;", names(b));
        click(b, 0);
        click(b, 0);
        game(b, "第1局 马后炮");
        move(4, 0, 4, 4); // 炮九平五 mates: the player is red, first to move
        solved(b, "下一局");
        marked(b, 0, TINT);
        game(b, "第2局 重炮");
        move(5, 2, 5, 4); // 炮七平五
        solved(b, "下一局");
        game(b, "第3局 双车错");
        move(5, 0, 1, 0); // 车九进四: the engine moves the king up or down
        int r = v.board.getGrid()[2][4] == 1 ? 2 : 0;
        move(6, 8, r, 8);
        solved(b, "下一局");
        assertEquals("此局已是最后一局,请重新选择!!!", toast());
        assertNull(shadowOf(b).getNextStartedActivity());
        marked(b, 2, TINT);
    }

    /** Runs the render loop on its own thread, as on a device, until n half moves are made; its time in ms. */
    static long autoPlay(ReplayBoardView r, int n) {
        long t = System.currentTimeMillis();
        r.surfaceCreated(r.getHolder());
        for (int i = 0; i < 1000 && (int) getField(r, "runIndex") < n; i++) {
            int done = getField(r, "runIndex");
            LockSupport.parkNanos(10_000_000);
            assertEquals(done, (int) getField(r, "runIndex")); // its steps wait for the UI thread
            shadowOf(Looper.getMainLooper()).idle();
        }
        r.surfaceDestroyed(r.getHolder());
        return System.currentTimeMillis() - t;
    }

    @Test
    public void examples() {
        ViewBrowerActivity b = browser(2, ViewBrowerActivity.class, "实战对局;");
        click(b, 0);
        assertEquals("中炮过河车对屏风马;飞相局对屏风马;", names(b));
        click(b, 0);
        PgnViewActivity p = open(b, PgnViewActivity.class);
        assertEquals("中炮过河车对屏风马", toast());
        Map c = app.getCurrentGame().getComments();
        ReplayBoardView r = getField(p, "pgnView");
        int[][] g = ((Board) getField(r, "board")).getGrid();
        button(r, 0); // play: 炮二平五 at once, with its comment
        assertTrue(g[7][4] == 13 && c.get(0).equals(toast()));
        button(r, 0); // pause
        button(r, 3); // settings: the fastest replay
        SettingActivity s = open(p, SettingActivity.class);
        ((Spinner) s.findViewById(R.id.gameSpeed)).setSelection(0);
        back(s);
        button(r, 0); // play on: 马８进７ at once, then a half move each 4 frames of 200 ms: 6 take 4800 ms
        assertEquals(4, g[2][6]);
        long ms = autoPlay(r, 8);
        assertTrue(ms + " ms", ms >= 4800 && ms < 7000); // speed 1 takes 36 frames
        button(r, 1); // reset
        assertTrue(Arrays.deepEquals(app.getCurrentGame().getBoard(), g));
        for (int i = 0; i < 20; i++)
            button(r, 2);
        assertTrue(g[9][1] == 6 && c.get(19).equals(toast())); // 炮２进７ takes the chariot
        button(r, 2);
        assertEquals("结束 黑方胜", toast());
        down(r, 0, 0); // off the buttons: the comments so far, newest first
        assertEquals(c.get(19) + "\n" + c.get(18) + "\n" + c.get(0), dialog());
        back(p);
        shadowOf(b).receiveResult(started, shadowOf(p).getResultCode(), null);
        marked(b, 0, 0xff000000); // read, not tinted
    }

    /** Help confirmed: the count drops, the solution opens. */
    ReplayBoardView help(int left) {
        button(v, 2);
        assertEquals("亲，您今日的求助次数还剩" + left + "次喔,确认使用吗?", dialog());
        press(-1);
        assertEquals(left - 1, app.getHelpCount());
        return getField(open((Activity) v.getContext(), PgnViewActivity.class), "pgnView");
    }

    @Test
    public void challenge() {
        TiaozhanBrowerActivity b = browser(3, TiaozhanBrowerActivity.class, "入门挑战;");
        click(b, 0); // the folder starts its first unsolved level
        assertEquals("第1关;第2关;第3关;", names(b));
        game(b, "第1关");
        assertFalse(app.isPgnUnlocked());
        ReplayBoardView r = help(3);
        button(r, 2); // 马三进四 with its note
        assertEquals("红马挂角将军，红车守住下二路横线，黑将无路可走。", toast());
        button(r, 2);
        assertEquals("结束 红方胜", toast());
        move(4, 6, 2, 5); // 马三进四 mates
        solved(b, "返回");
        marked(b, 0, TINT);
        click(b, 2);
        assertEquals("前一关卡还完成，请依次挑战喔！！！", dialog()); // locked
        back(b);
        click(b, 0);
        game(b, "第2关");
        help(2);
        help(1);
        button(v, 2);
        assertEquals("亲，您今日的求助次数已用完！", dialog());
        app.loadSettings();
        assertEquals(0, app.getHelpCount());
        app.getSharedPreferences("settings", 0).edit().putString("helpDay", "20000101").commit();
        app.loadSettings(); // a new day
        assertEquals(3, app.getHelpCount());
        move(4, 2, 4, 5); // 车七平四: the king steps aside or the advisor blocks
        if (v.board.getGrid()[0][4] == 1)
            move(5, 8, 0, 8);
        else
            move(4, 5, 2, 5);
        solved(b, "下一关");
        game(b, "第3关");
        move(4, 2, 2, 3); // 马七进六 将５平４
        move(3, 4, 3, 3); // 炮五平六
        solved(b, "下一关");
        assertEquals("恭喜您,此类关已全部挑战完!!!", toast());
        marked(b, 2, TINT);
    }

    static void delete(ListActivity b, int i, String left) {
        ListView l = b.getListView();
        l.getOnItemLongClickListener().onItemLongClick(l, null, i, i);
        assertEquals("是否需要删除选中的棋局信息?", dialog());
        press(-1);
        assertEquals(left, names(b));
    }

    @Test
    public void longPressDeletes() {
        delete(browser(1, CanjuBrowerActivity.class, "基本杀法;"), 0, ""); // the folder, its entries
        ViewBrowerActivity e = browser(2, ViewBrowerActivity.class, "实战对局;");
        click(e, 0);
        delete(e, 0, "飞相局对屏风马;");
        TiaozhanBrowerActivity t = browser(3, TiaozhanBrowerActivity.class, "入门挑战;");
        click(t, 0);
        delete(t, 2, "第1关;第2关;");
        assertTrue(n(4) == 0 && n(8) == 1 && n(11) == 2);
    }

    int n(int parent) {
        return GameFileDao.listFiles(app, parent).size();
    }
}
