/*
 * Starts ChessGameActivity under Robolectric as the launcher would and checks the menu screen it
 * shows. The other job tests share its start and tap helpers: start prepares the data folder and
 * builds the menu, and tap sends a single touch-down at the centre of a menu hit box. The tests
 * check what the first screen holds, wake-lock handling across recreation, whole reads of .pak
 * entries over a stream that returns one byte at a time, the screen each menu option starts, the
 * sound toggle surviving a settings reload, and Back saving settings before the process exits.
 */
package jw.game.chess;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.security.Permission;

import jw.game.chess.activity.*;
import jw.game.chess.pub.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import unnamed.AssetTableReader;

import unnamed.BoardView;
import unnamed.DatabaseHelper;
import unnamed.Hitbox;
import unnamed.TableEntry;
import unnamed.PakHeader;

/** Starts the app as its launcher does and reports what the first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** The app's start, as the host runs it: the data folder exists, as on a device. */
    public static ChessGameActivity start() {
        new File(DatabaseHelper.DB_DIR).mkdirs();
        // Deleting qyt.db first means the size check in startShowsTheMenuBoard proves that this
        // start wrote the database.
        new File(DatabaseHelper.DB_DIR, "qyt.db").delete();
        return Robolectric.buildActivity(ChessGameActivity.class).setup().get();
    }

    /** Taps the middle of a hit box on the menu board. */
    public static void tap(android.view.View view, Hitbox h) {
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, with the down time and event time both set to now; the menu
        // acts on it without an ACTION_UP.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                (h.getLeft() + h.getRight()) / 2f, (h.getTop() + h.getBottom()) / 2f, 0));
    }

    @Test
    public void startShowsTheMenuBoard() {
        ChessGameActivity a = start();
        MyApplication app = (MyApplication) a.getApplication();
        assertTrue(a.gameView instanceof BoardView);
        // There are nine hit boxes: indexes 0 to 5 start screens and index 7 toggles sound.
        assertEquals(9, app.layout.menuList.size());
        assertNotNull(app.layout.getMenuBitmap(11));
        assertNotNull(app.layout.getMenuBitmap(5));
        assertTrue(new File(DatabaseHelper.DB_DIR, "qyt.db").length() > 0);
        // The first broadcast the app sends at start is the launcher's install-shortcut action.
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        System.out.println("First screen: " + a.gameView.getClass().getSimpleName() + " "
                + app.getScreenWidth() + "x" + app.getScreenHeight() + ", menu buttons "
                + app.layout.menuList.size() + ", sound " + (app.isSoundOn() ? "on" : "off"));
    }

    @Test
    public void recreatedMenuReleasesItsWakeLock() {
        // This test builds the activity itself rather than through start, so it creates the folder
        // but keeps any existing database.
        new File(DatabaseHelper.DB_DIR).mkdirs();
        ActivityController<ChessGameActivity> c = Robolectric.buildActivity(ChessGameActivity.class).setup();
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        c.recreate(); // e.g. a configuration change
        // After recreation, the old instance's wake lock is released and the new instance holds a
        // fresh one.
        assertFalse(first.isHeld());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** A .pak entry that its stream hands over a byte at a time is read whole. */
    @Test
    public void pakEntriesSurviveShortReads() {
        TableEntry e = new TableEntry();
        e.setSize(5);
        // The stream returns at most one byte per read(byte[], int, int) call, so a single read
        // would get 1 of the 5 bytes and only a loop gets all of them.
        ByteArrayInputStream slow = new ByteArrayInputStream(new byte[] {1, 2, 3, 4, 5}) {
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 1));
            }
        };
        // readEntryData is private, so it is called by reflection, with a default PakHeader and an
        // entry whose size is 5.
        byte[] data = ReflectionHelpers.callInstanceMethod(new AssetTableReader(), "readEntryData",
                ClassParameter.from(DataInputStream.class, new DataInputStream(slow)),
                ClassParameter.from(PakHeader.class, new PakHeader()), ClassParameter.from(TableEntry.class, e));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, data);
    }

    @Test
    public void menuTouchOpensEachScreen() {
        Class<?>[] screens = { GameActivity.class, CanjuBrowerActivity.class, ViewBrowerActivity.class,
                TiaozhanBrowerActivity.class, FileBrowerActivity.class, HelpActivity.class };
        ChessGameActivity a = start();
        MyApplication app = (MyApplication) a.getApplication();
        // Each tap must start the matching screen in order; the menu activity stays in place, so
        // the loop can go on tapping it.
        for (int i = 0; i < screens.length; i++) {
            tap(a.gameView, app.layout.menuList.get(i));
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        // Game mode 3 is what the menu taps leave set by the end of the loop.
        assertEquals(3, app.getGameMode());
    }

    @Test
    public void soundIconTogglesAndPersists() {
        ChessGameActivity a = start();
        MyApplication app = (MyApplication) a.getApplication();
        boolean before = app.isSoundOn();
        tap(a.gameView, app.layout.menuList.get(7));
        assertEquals(!before, app.isSoundOn());
        // Reloading reads the stored value back, which shows the toggle was saved and not just
        // changed in memory.
        app.loadSettings();
        assertEquals(!before, app.isSoundOn());
    }

    @Test
    public void backOnTheMenuSavesSettingsAndExits() {
        ChessGameActivity a = start();
        MyApplication app = (MyApplication) a.getApplication();
        app.setGameLevel(2);
        SecurityManager old = System.getSecurityManager();
        // The replacement manager allows every permission but turns System.exit into an exception
        // carrying the status, so the test JVM survives the exit and can check the status.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The old manager is put back even if the key press does not exit.
            System.setSecurityManager(old);
        }
        assertTrue(a.isFinishing());
        // The level set before Back was written to the "settings" preferences under "gameLevel".
        assertEquals(2, app.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("gameLevel", 0));
    }
}
