/*
 * A SurfaceView that draws a menu screen from the layout's bitmaps: a background, six framed menu
 * items, a sound toggle and two more icons. A background thread redraws it every frameDelay ms
 * while the surface exists. On a touch-down, BoardUtils.getButton picks the menu entry, which is
 * drawn highlighted and then handed to the activity. drawBoard runs on both the render thread and
 * the UI thread, which share selectedIndex and the holder.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import jw.game.chess.activity.ChessGameActivity;
import jw.game.chess.pub.MyApplication;

public class BoardView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private SurfaceHolder holder;
    private Canvas canvas;
    private MyApplication app;
    private BoardUtils utils;
    private ChessGameActivity activity;
    /**
     * Index of the touched menu entry, or -1 for none; drawBoard draws the item with this index
     * using the selected paint.
     */
    private int selectedIndex = -1;

    /**
     * Milliseconds the render thread sleeps between redraws.
     */
    private int frameDelay = 400;


    public BoardView(Context context) {
        super(context);
        app = (MyApplication) this.getContext().getApplicationContext();
        utils = new BoardUtils();
        // The hosting context must be a ChessGameActivity, or this cast throws ClassCastException.
        this.activity = (ChessGameActivity) getContext();
        holder = getHolder();
        holder.addCallback(this);
    }


    private volatile boolean running = false;
    private Thread renderThread;

    protected void drawBoard() {

        // lockCanvas gives null while the surface is not available, and then nothing is drawn.
        canvas = holder.lockCanvas();

        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT);

            canvas.drawBitmap(app.layout.getMenuBitmap(11), 0, 0, null);


            // Items 0 to 5 each draw frame bitmap 10 with text bitmap i offset inside it; menuList
            // must hold at least 9 entries, since entries 6 to 8 are also read below.
            for (int i = 0; i < 6; i++) {
                canvas.drawBitmap(app.layout.getMenuBitmap(10), app.layout.menuList.get(i).getLeft(), app.layout.menuList.get(i).getTop(), null);
                canvas.drawBitmap(app.layout.getMenuBitmap(i), app.layout.menuList.get(i).getLeft() + app.layout.menuTextXOffset, app.layout.menuList.get(i).getTop() + app.layout.menuTextYOffset, selectedIndex == i ? app.getSelectedPaint() : null);

            }

            // Entry 7 shows bitmap 8 while sound is on and bitmap 7 while it is off.
            if (app.isSoundOn())
                canvas.drawBitmap(app.layout.getMenuBitmap(8), app.layout.menuList.get(7).getLeft(), app.layout.menuList.get(7).getTop(), null);
            else
                canvas.drawBitmap(app.layout.getMenuBitmap(7), app.layout.menuList.get(7).getLeft(), app.layout.menuList.get(7).getTop(), null);

            canvas.drawBitmap(app.layout.getMenuBitmap(6), app.layout.menuList.get(6).getLeft(), app.layout.menuList.get(6).getTop(), null);
            canvas.drawBitmap(app.layout.getMenuBitmap(9), app.layout.menuList.get(8).getLeft(), app.layout.menuList.get(8).getTop(), null);

            super.onDraw(canvas);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    public void flashSelection() {
        if (selectedIndex >= 0) drawBoard();
        try {
            // The 500 ms sleep runs on the caller's thread; from onTouchEvent that is the UI
            // thread, which stays blocked while the highlight shows.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // A touch outside every menu hitbox yields -1, and that value is still passed to
            // handleMenuOption.
            selectedIndex = utils.getButton(app, (int) e.getX(), (int) e.getY(), app.layout.menuList);
            flashSelection();
            activity.handleMenuOption(selectedIndex);

        }
        // Reset after every event, including moves and lifts, so the next frame drops the
        // highlight.
        selectedIndex = -1;
        drawBoard();
        return super.onTouchEvent(e);
    }

    @Override
    public void run() {
        while (running) {
            drawBoard();
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Set before the thread starts so its loop runs at least once.
        running = true;
        renderThread = new Thread(this);
        renderThread.start();
        drawBoard();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The draw loop stops at its next check, after the current sleep ends; this waits for it.
        running = false;
        try {
            renderThread.join();
        } catch (InterruptedException e) {
        }
    }
}
