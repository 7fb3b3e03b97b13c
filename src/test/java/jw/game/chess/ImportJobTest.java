/*
 * Drives record import from the app's start: setUp puts a PGN record, two XQF records, a text file
 * and two folders in mounted external storage, launches the menu through LaunchTest.start, taps
 * menu option 4 and builds the file browser from the intent that tap started. The helpers read the
 * browser's list by name, click entries and pick from a record's three-item choice dialog. viewer
 * and challenge then build whichever screen the choice started and return its board grid, so each
 * test can check the listing, a replay, a challenge and the tag text for one format.
 */
package jw.game.chess;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.*;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.Board;
import unnamed.ReplayBoardView;
import unnamed.FileItem;
import unnamed.XqfParserTest;

/** Job 9: import from external storage (option 4), PGN and XQF records, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ImportJobTest {
    File root; MyApplication app; FileBrowerActivity fb;

    /** An XQF file by XqfParserTest's helper, red's right chariot off the board. */
    void xqf(String name, int version) throws Exception {
        // The array is cloned because getStaticField returns the helper's shared array, and
        // writing into it would change the start position for every other user of START.
        int[] pos = ((int[]) getStaticField(XqfParserTest.class, "START")).clone();
        // Slot 0 is the first red piece in XQF order, and XqfParser places only values below 90,
        // so 255 keeps that piece off the board.
        pos[0] = 255;
        String p = callStaticMethod(XqfParserTest.class, "xqf", from(int.class, version),
                from(int[].class, pos), from(int[][].class, new int[][] { { 23, 24 }, { 79, 67 } }),
                from(String[].class, new String[] { "开局" }));
        // Moving the helper's output into the storage root under the given name is what makes it
        // show up in the browser's listing.
        Files.move(new File(p).toPath(), new File(root, name).toPath());
    }

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        // "zz" holds e.pgn for the go-down-and-up check; "gone" is deleted later so that a listed
        // folder can no longer be opened.
        new File(root, "zz").mkdirs();
        new File(root, "gone").mkdirs();
        // PgnParser stops at the first blank line: no blank line after the tags
        Files.write(new File(root, "a.pgn").toPath(), ("[Game \"Chinese Chess\"]\n[Event \"全国赛\"]\n"
                + "[Red \"胡荣华\"]\n[Black \"吕钦\"]\n[Result \"1-0\"]\n1. 炮二平五 马８进７\n1-0\n").getBytes("GB2312"));
        // Version 10 is below XqfParser's cutoff of 11 and parses; 0x12 is 18, so parse returns
        // null, which drives the unsupported-version dialog.
        xqf("b.xqf", 10);
        xqf("c.xqf", 0x12);
        // d.txt is never listed, and one test puts it into the list by hand.
        new File(root, "d.txt").createNewFile();
        // e.pgn only needs to exist so that zz lists exactly one record; it is never opened.
        new File(root, "zz/e.pgn").createNewFile();
        ChessGameActivity menu = LaunchTest.start();
        app = (MyApplication) menu.getApplication();
        // Menu option 4 starts FileBrowerActivity, the same index
        // LaunchTest.menuTouchOpensEachScreen checks.
        LaunchTest.tap(menu.gameView, app.layout.menuList.get(4));
        fb = Robolectric.buildActivity(FileBrowerActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    List<String> names() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < fb.getListAdapter().getCount(); i++)
            out.add(((FileItem) fb.getListAdapter().getItem(i)).name);
        return out;
    }

    void click(String name) {
        int i = names().indexOf(name);
        // Position and id are both the list index; a name that is not listed gives -1.
        fb.getListView().performItemClick(null, i, i);
    }

    void back() {
        fb.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Picks item i of a record's choice dialog; returns the screen started, if any. */
    Intent choose(String name, int i) {
        click(name);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The three choices are, in order: replay (0), challenge (1) and show the record's tags
        // (2); only the last starts no screen.
        assertEquals(Arrays.asList("观棋", "挑战", "查看棋谱信息"), Arrays.asList(shadowOf(d).getItems()));
        shadowOf(d).clickOnItem(i);
        return shadowOf(fb).getNextStartedActivity();
    }

    ReplayBoardView viewer(Intent i) {
        assertEquals(PgnViewActivity.class.getName(), i.getComponent().getClassName());
        return getField(Robolectric.buildActivity(PgnViewActivity.class, i).setup().get(), "pgnView");
    }

    static int[][] grid(ReplayBoardView v) {
        // The grid is read by reflection. Tests keep this array and see later onButton steps
        // change it, so it is the board's live grid.
        return ((Board) getField(v, "board")).getGrid();
    }

    /** The game started: mode 1 on the record's board. */
    int[][] challenge(Intent i) {
        assertEquals(GameActivity.class.getName(), i.getComponent().getClassName());
        // The challenge choice leaves game mode 1.
        assertEquals(1, app.getGameMode());
        int[][] g = Robolectric.buildActivity(GameActivity.class, i).setup().get().gameView.board.getGrid();
        // The game screen starts from the record's stored starting board, not from the position a
        // replay had reached.
        assertTrue(Arrays.deepEquals(app.getCurrentGame().getBoard(), g));
        return g;
    }

    static String dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void browsesFoldersFirstOnlyRecordsAndGoesUp() {
        // Folders come first, then records; d.txt is filtered out.
        assertEquals(Arrays.asList("gone", "zz", "a.pgn", "b.xqf", "c.xqf"), names());
        click("zz");
        assertEquals(Arrays.asList("e.pgn"), names());
        back();
        assertEquals(5, names().size());
        // The folder is still in the list, so clicking it reaches the cannot-open toast, and the
        // list keeps all five entries.
        new File(root, "gone").delete(); // listed, now unreadable
        click("gone");
        assertEquals(String.format(fb.getString(R.string.file_cannotopen), new File(root, "gone").getPath()),
                ShadowToast.getTextOfLatestToast());
        assertEquals(5, names().size());
        // other types are never listed; one put in the list is refused with a toast
        FileItem txt = new FileItem();
        txt.path = new File(root, txt.name = "d.txt").getPath();
        ((List<FileItem>) getField(fb, "entries")).add(txt);
        click("d.txt");
        assertEquals("只支持打开[PGN],[XQF]格式的棋谱文件", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(fb).getNextStartedActivity());
        back();
        assertTrue(fb.isFinishing());
    }

    @Test
    public void pgnRecordReplaysChallengesAndShowsTags() {
        Intent i = choose("a.pgn", 0);
        ReplayBoardView v = viewer(i);
        assertEquals("a.pgn", app.getGameName());
        int[][] g = grid(v);
        // 13 is the red cannon on its start square; step 2 moves it to the centre file.
        assertEquals(13, g[7][7]);
        v.onButton(2); // 炮二平五
        assertTrue(g[7][7] == 0 && g[7][4] == 13);
        v.onButton(2); // 马８进７
        assertTrue(g[0][7] == 0 && g[2][6] == 4);
        g = challenge(choose("a.pgn", 1));
        // The challenge board is the record's starting position, so the cannon is back home even
        // though the replay had moved it.
        assertTrue(g[9][8] == 12 && g[7][7] == 13);
        assertNull(choose("a.pgn", 2));
        // PGN tags appear in the dialog as a Chinese label followed by the quoted value.
        assertTrue(dialog().contains("红方棋手 \"胡荣华\""));
        // back from the replay (RESULT_OK) the folder is reloaded; Back there closes the browser
        shadowOf(fb).receiveResult(i, Activity.RESULT_OK, null);
        assertEquals(5, names().size());
        back();
        assertTrue(fb.isFinishing());
    }

    @Test
    public void xqfRecordReplaysChallengesAndShowsTags() {
        ReplayBoardView v = viewer(choose("b.xqf", 0));
        int[][] g = grid(v);
        assertTrue(g[9][8] == 0 && g[6][2] == 14);
        v.onButton(2); // 兵七进一, after the root's comment
        assertTrue(g[6][2] == 0 && g[5][2] == 14);
        // The toast is the comment XqfParser keys as 0, the root's, which is shown as the first
        // move is played.
        assertEquals("开局", ShadowToast.getTextOfLatestToast());
        g = challenge(choose("b.xqf", 1));
        assertTrue(g[9][8] == 0 && g[9][0] == 12 && g[6][2] == 14);
        assertNull(choose("b.xqf", 2));
        // XQF tags come from XqfParser's remark, which writes label:value without quotes.
        assertTrue(dialog().contains("红方棋手:柳大华"));
        // a version the parser does not read: the dialog, the held record stays
        assertNull(choose("c.xqf", 0));
        assertEquals("暂不支持读取该版本[XQF]格式的棋谱文件！", dialog());
        // A failed parse does not replace the record loaded before it.
        assertEquals("b.xqf", app.getGameName());
    }
}
