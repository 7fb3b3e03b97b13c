/*
 * Plays back the current game from the application on a SurfaceView. The constructor loads the
 * start position onto a Board, and surfaceCreated starts a render thread that redraws it and,
 * while playback runs, posts steps to the UI thread. advance picks advanceXqf for games of type
 * xqf, which apply stored MoveInfo entries, or advanceStrings for games held as pairs of move
 * strings parsed by FenBoardConverter. Each step sets pos1 and pos2 to the move's squares and
 * bumps runIndex, which selects the comment shown; running out of moves shows the result. Touches
 * map to buttons that play or pause, step, reset or open settings.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import jw.game.chess.activity.PgnViewActivity;
import jw.game.chess.pub.MyApplication;

/**
 * Plays back a recorded game on a SurfaceView. A background thread redraws the board every
 * frameDelay milliseconds. While not paused, it steps to the next move once enough time has built
 * up.
 */
public class ReplayBoardView extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {

	/**
	 * Set and cleared on the UI thread by the surface callbacks and read by the render loop;
	 * volatile lets that thread see the clear, so the loop ends and join in surfaceDestroyed
	 * returns.
	 */
	private volatile boolean isRun = false;
	private Thread renderThread;
	private SurfaceHolder sfh;
	private MyApplication application;
	private PgnViewActivity activity;
	/**
	 * Valid only during one drawBoard call between lockCanvas and unlockCanvasAndPost; the draw
	 * helpers use it, so they must be called only from there.
	 */
	private Canvas canvas;

	private FenBoardConverter fenBoardConverter;
	private BoardUtils boardUtils;

	private Board board;

	/**
	 * Start and end squares of the last move played; both are null after reset, when neither the
	 * line nor the marks are drawn.
	 */
	private PieceHit pos1;
	private PieceHit pos2;

	/**
	 * Gates automatic steps in run; it is package-visible so ResumeClickListener can restore it
	 * after the message dialog.
	 */
	boolean paused = true;
	/**
	 * Flips after each drawn frame, so the marks alternate between two bitmaps, the second one
	 * pixel lower and to the right.
	 */
	private boolean flash = false;

	/**
	 * For string games, tells whether the next step plays the first or the second string of the
	 * pair at moveIndex.
	 */
	private boolean firstHalf = true;
	/**
	 * Index of the next move entry to play; it starts at 1 here and after reset, so both stepping
	 * paths never play entry 0.
	 */
	private int moveIndex = 1;

	// 绘制的步数
	private int runIndex = 0;

	/**
	 * Milliseconds accumulated since the last automatic step. It grows by frameDelay on every
	 * frame.
	 */
	private int elapsed = 0;

	/**
	 * Sleep per frame in milliseconds. It is also the amount added to elapsed on each frame.
	 */
	private int frameDelay = 200;

	private Toast toast;

	private String messages;

	/**
	 * Play button states: stop before playback, play while stepping automatically, pause after a
	 * second press; paused is false only in play.
	 */
	private static final int PLAY_STATE_STOP = 0;
	private static final int PLAY_STATE_PLAY = 1;
	private static final int PLAY_STATE_PAUSE = 2;

	private int playState = PLAY_STATE_STOP;

	public PowerManager.WakeLock wakeLock;

	/**
	 * Both casts below need the context to be a PgnViewActivity whose application object is a
	 * MyApplication, and a current game must already be set.
	 */
	public ReplayBoardView(Context context) {
		super(context);
		// 初始化
		application = (MyApplication) this.getContext()
				.getApplicationContext();
		activity = (PgnViewActivity) this.getContext();

		board = new Board(application.getScreenWidth(), application.getScreenHeight());

		// The grid and side to move come from the current game here and again in reset, so a reset
		// returns to this same position.
		board.setGrid(application.getCurrentGame().getBoard());
		board.setStartSide(application.getCurrentGame().isBlackToMove());

		// The converter wraps this Board, so the moves it applies change the grid that drawBoard
		// paints.
		fenBoardConverter = new FenBoardConverter(board);

		boardUtils = new BoardUtils();

		application.loadPieceImages();
		application.initSound();

		// One shared toast that showComment and showResult cancel and re-text, so a new message
		// replaces the old one instead of queueing behind it.
		toast = Toast.makeText(this.getContext(), "", Toast.LENGTH_SHORT);

		sfh = this.getHolder();
		// Registering the callback lets the surface lifecycle start and stop the render thread.
		sfh.addCallback(this);

		PowerManager pm = (PowerManager) (this.getContext()
				.getSystemService(Context.POWER_SERVICE));
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "");
		// Acquired without a timeout to keep the screen bright during replay.
		wakeLock.acquire();
		messages = "";
		Toast
				.makeText(getContext(), this.application.getGameName(),
						Toast.LENGTH_LONG).show();
	}

	/**
	 * Places the mark bitmap at the square's top-left corner, from layout coordinates indexed by
	 * column and row.
	 */
	private void drawMark(PieceHit pos) {
		if (!flash) {
			canvas.drawBitmap(application.layout.getOtherBitmap(Board.SQUARE_MARK),
					application.layout.qiziXPositions[pos.getCol()], application.layout.qiziYPositions[pos
							.getRow()], application.getPaint());
		} else {
			canvas.drawBitmap(application.layout.getOtherBitmap(Board.SQUARE_MARK_FLIPPED),
					application.layout.qiziXPositions[pos.getCol()] + 1,
					application.layout.qiziYPositions[pos.getRow()] + 1,
					application.getPaint());
		}
	}
	/**
	 * Joins the centres of the two squares: each endpoint is the square's top-left corner plus
	 * half the cell size.
	 */
	private void drawLine(PieceHit pos1, PieceHit pos2) {
		canvas.drawLine(application.layout.qiziXPositions[pos1
				.getCol()]
				+ this.board.cellSize() / 2,
				application.layout.qiziYPositions[pos1
						.getRow()]
						+ this.board.cellSize() / 2, application.layout.qiziXPositions[pos2
						.getCol()]
						+ this.board.cellSize() / 2,
				application.layout.qiziYPositions[pos2
						.getRow()]
						+ this.board.cellSize() / 2,
				application.getLinePaint());

	}

	/**
	 * Draws four button backgrounds and their icons; a button pressed since the last frame uses
	 * the selected paint, and clearing selectedButton at the end makes that highlight last one
	 * frame.
	 */
	private void drawButtons(){
		// Icon for button 0 follows playState: bitmap 0 when stopped, 1 when playing, 2 when
		// paused.
		int play = 0;
		if (this.playState == PLAY_STATE_STOP) {
			play = 0;
		} else if (this.playState == PLAY_STATE_PLAY) {
			play = 1;
		} else {
			play = 2;
		}

		canvas.drawBitmap(application.layout.getButtonBitmap(10), application.layout.buttonXPositions[0],
				application.layout.buttonYPositions[0],
				this.selectedButton == 0 ? application
						.getSelectedPaint() : application.getPaint());

		canvas.drawBitmap(application.layout.getButtonBitmap(10), application.layout.buttonXPositions[1],
				application.layout.buttonYPositions[1], 
						this.selectedButton == 1 ? application.getSelectedPaint() : application.getPaint());

		canvas.drawBitmap(application.layout.getButtonBitmap(10), application.layout.buttonXPositions[2],
				application.layout.buttonYPositions[2],
				this.selectedButton == 2 ? application.getSelectedPaint() : application.getPaint());
		canvas.drawBitmap(application.layout.getButtonBitmap(10),
				application.layout.buttonXPositions[3], application.layout.buttonYPositions[3],
				this.selectedButton == 3 ? application.getSelectedPaint() : application.getPaint());

		canvas.drawBitmap(application.layout.getButtonBitmap(play),
				application.layout.buttonXPositions[0]
						+ application.layout.buttonTextXOffset,
				application.layout.buttonYPositions[0]
						+ application.layout.buttonTextYOffset,
				this.selectedButton == 0 ? application
						.getSelectedPaint() : application.getPaint());

		canvas.drawBitmap(application.layout.getButtonBitmap(5),
				application.layout.buttonXPositions[1]
						+ application.layout.buttonTextXOffset,
				application.layout.buttonYPositions[1]
						+ application.layout.buttonTextYOffset,
				this.selectedButton == 1 ? application
						.getSelectedPaint() : application.getPaint());

		canvas.drawBitmap(application.layout.getButtonBitmap(8),
				application.layout.buttonXPositions[2]
						+ application.layout.buttonTextXOffset,
				application.layout.buttonYPositions[2]
						+ application.layout.buttonTextYOffset,
				this.selectedButton == 2 ? application
						.getSelectedPaint() : application.getPaint());
		canvas.drawBitmap(application.layout.getButtonBitmap(3), application.layout.buttonXPositions[3]
		        						+ application.layout.buttonTextXOffset,
		        				application.layout.buttonYPositions[3]
		        						+ application.layout.buttonTextYOffset,
						this.selectedButton == 3 ? application.getSelectedPaint() : application.getPaint()
		        				);
		selectedButton = -1;
	}
	// 绘制棋盘，由run来实现
	protected void drawBoard() {
		// Any exception while drawing is swallowed so the render loop keeps going; finally still
		// posts whatever was drawn.
		try {
			canvas = sfh.lockCanvas();
			// lockCanvas returns null when the surface isn't ready; this return also skips the
			// flash toggle at the end.
			if (canvas == null) {
				return;
			}

			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.drawColor(Color.TRANSPARENT);
			canvas.drawBitmap(
					application.layout.getMenuBitmap(11), 0, 0,
					null);
			// 棋盘
			canvas.drawBitmap(application.layout.getOtherBitmap(Board.BOARD_BG),
					application.layout.qipanXOffset,
					application.layout.qipanYOffset,
					application.getBoardPaint());
			// 菜单
			drawButtons();

			// 画线
			if (this.pos1 != null && this.pos2 != null) {
				drawLine(this.pos1, this.pos2);
			}
			// 绘制棋子
			for (int i = 0; i < this.board.getGrid().length; i++) {
				for (int j = 0; j < this.board.getGrid()[0].length; j++) {
					int id = this.board.getGrid()[i][j];
					if (id > 0) {
						canvas.drawBitmap(
								application.layout.chessBitmap[id > 7 ? 15 : 16],
								application.layout.qiziXPositions[j], application.layout.qiziYPositions[i], application
										.getBoardPaint());
						canvas.drawBitmap(application.layout.chessBitmap[id],
								application.layout.qiziXPositions[j]
										+ application.layout.qiziTextXOffset, application.layout.qiziYPositions[i]
										+ application.layout.qiziTextYOffset, application.getBoardPaint());
					}
				}
			}

			// Marks are drawn after the pieces so they appear on top.
			if (this.pos1 != null) {
				drawMark(this.pos1);
			}
			if (this.pos2 != null) {
				drawMark(this.pos2);
			}

		} catch (Exception e) {
		} finally {
			if (canvas != null) {
				sfh.unlockCanvasAndPost(canvas);
			}
		}
		flash = !flash;
	}
	
	
	/**
	 * A negative id shows the collected comments; any other id is stored for the one-frame
	 * highlight and then acted on.
	 */
	public void onButton(int buttonId) {
		if (buttonId < 0) {
			showMessage();
		} else {
			selectedButton = buttonId;
			// 游戏状态转换
			if (buttonId == 0) {
				BoardUtils.log("点击了开始");
				// Stop and pause both switch to play and take one step at once; play switches to
				// pause. Example: tap from stop gives play plus a step, tap again pauses, a third
				// tap plays and steps again.
				if (playState == PLAY_STATE_STOP) {
					playState = PLAY_STATE_PLAY;
					paused = false;
					advance();
				} else if (playState == PLAY_STATE_PLAY) {
					playState = PLAY_STATE_PAUSE;
					paused = true;
				} else {
					playState = PLAY_STATE_PLAY;
					paused = false;
					advance();
				}
			} else if (buttonId == 2) {
				// 前进
				this.advance();
			} else if (buttonId == 3) {
				activity.openSettings();
			} else if (buttonId == 1) {
				// 重置
				reset();
			}
		}
	}
	
	/**
	 * Restores the start position and every piece of replay state, including rotation and the
	 * converter, so the next step plays entry 1 again.
	 */
	public void reset() {
		BoardUtils.log("点击了重置");
		board.setGrid(application.getCurrentGame().getBoard());
		this.pos1 = null;
		this.pos2 = null;
		this.firstHalf = true;
		this.moveIndex = 1;
		this.runIndex = 0;
		// 游戏状态转换
		playState = PLAY_STATE_STOP;
		paused = true;
		messages = "";
		board.setStartSide(application.getCurrentGame().isBlackToMove());
		board.setRotated(false);
		fenBoardConverter.reset();
	}
	
	// 步进下一步
	public void advance() {
		// The type check ignores case; any other type is treated as a list of move-string pairs.
		if (this.application.getCurrentGame().getType().equalsIgnoreCase("xqf")) {
			
			
				advanceXqf();
			
		} else {
			advanceStrings();
		}

	}

	// 步进基于xqf
	public void advanceXqf() {
		// Running past the last move pauses playback and shows the result. moveIndex is not advanced,
		// so later calls repeat this.
		if (this.application.getCurrentGame().getMoveInfos().size() <= this.moveIndex) {
			paused = true;
			// 动画绘制完毕
			showResult();

		} else {
			// showComment runs before runIndex is bumped, so the comment is looked up by the
			// number of steps played before this one.
			MoveInfo move = (MoveInfo) this.application.getCurrentGame().getMoveInfos().get(this.moveIndex);
			showComment();
			fenBoardConverter.applyMove(move);

			this.pos1 = new PieceHit(0, move.getStartX(), move
					.getStartY());
			this.pos2 = new PieceHit(0, move.getEndX(), move
					.getEndY());

			// 绘制这一步
			this.moveIndex++;
			this.runIndex++;
			if (this.application.isSoundOn()) {

				// Same sound as every other step.
				application.sound.play(3, 0);
			}
		}
	}

	// 步进基于字符串
	public void advanceStrings() {
		// 基于文字
		String[] steps = null;
		// Any failure fetching the pair, such as moveIndex past the list's end, ends playback with
		// the result.
		try {
			steps = (String[]) this.application.getCurrentGame().getMoves().get(
					this.moveIndex);
		} catch (Exception e) {
			this.paused = true;
			this.showResult();
			return;
		}
		// A pair with both halves blank ends playback here; a blank second half ends it after the first.
		if (null == steps
				|| (steps[0].trim().equals("") && steps[1].trim().equals(""))) {
			this.paused = true;
			this.showResult();
			return;
		} else {
			// When firstHalf is true, steps[0] is played and the pair is kept. When it is false,
			// steps[1] is played and moveIndex moves on to the next pair.
			if (this.firstHalf) {
				// A blank first half falls through to the second half within this same call.
				if (!steps[0].trim().equalsIgnoreCase("")) {
					showComment();
					MoveInfo move = fenBoardConverter.parseFirstMove(steps[0],
							this.board.getGrid());

					fenBoardConverter.applyMove(move);
					this.pos1 = new PieceHit(0, move.getStartX(), move
							.getStartY());
					this.pos2 = new PieceHit(0, move.getEndX(), move
							.getEndY());
					this.firstHalf = false;
					this.runIndex++;
					if (this.application.isSoundOn()) {

						application.sound.play(3, 0);
					}
				} else {
					this.firstHalf = false;
					if (!this.firstHalf) {
						if (!steps[1].trim().equalsIgnoreCase("")) {
							showComment();
							MoveInfo move = fenBoardConverter.parseSecondMove(
									steps[1],
									this.board.getGrid());
							fenBoardConverter.applyMove(move);

							this.pos1 = new PieceHit(0, move.getStartX(), move
									.getStartY());
							this.pos2 = new PieceHit(0, move.getEndX(), move
									.getEndY());
							this.firstHalf = true;
							this.moveIndex++;
							this.runIndex++;
							if (this.application.isSoundOn()) {

								application.sound.play(3, 0);
							}
						} else {
							this.paused = true;
						}
					}
				}
			} else {
				if (!this.firstHalf) {
					if (!steps[1].trim().equalsIgnoreCase("")) {
						showComment();
						MoveInfo move = fenBoardConverter.parseSecondMove(
								steps[1],
								this.board.getGrid());
						fenBoardConverter.applyMove(move);

						this.pos1 = new PieceHit(0, move.getStartX(), move
								.getStartY());
						this.pos2 = new PieceHit(0, move.getEndX(), move
								.getEndY());
						this.firstHalf = true;
						this.moveIndex++;
						this.runIndex++;
						if (this.application.isSoundOn()) {

							application.sound.play(3, 0);
						}
					} else {
						// A blank second half ends playback with the result and leaves moveIndex
						// on this pair.
						this.paused = true;
						this.showResult();
					}

				}
			}

		}

	}

	/**
	 * Pauses while the dialog is open and gives the earlier paused value to ResumeClickListener,
	 * which restores it on the button; nothing happens when notes are off or no comment has been
	 * collected.
	 */
	public void showMessage() {
		boolean state = this.paused;
		if (this.application.isNoteOn() && (messages != null)
				&& !messages.equals("")) {
			this.paused = true;
			new AlertDialog.Builder(activity).setTitle("提示信息")
					.setMessage(
							messages).setNegativeButton(
							"继续", new ResumeClickListener(this, state))
					.show();

		}
	}
	public void showComment() {
		try {
			if (this.application.isNoteOn()) {
				// runIndex counts the steps played so far; a missing index or a non-string entry
				// throws and is ignored below.
				String info = (String) this.application.getCurrentGame()
						.getComments().get((this.runIndex));

				if (info != null) {
					toast.cancel();
					toast.setText(info);
					toast.show();
					// The newest comment goes first: with messages "a", a new info "b" gives "b",
					// a newline, then "a".
					if (this.messages.equals("")) {
						this.messages = info;
					} else {
						this.messages = (info.concat("\n"))
								.concat(this.messages);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	// 显示结果
	public void showResult() {
		// 显示结果
		try {
			// Errors while fetching the result text are swallowed, so such a game ends with no
			// toast.
			String ret = application.getCurrentGame().getResultText();
			toast.cancel();
			BoardUtils.log(ret);
			toast.setText("结束 " + ret);
			toast.show();

		} catch (Exception e0) {

		}
	}
	/**
	 * Set by onButton on the UI thread and read and cleared by drawButtons on the render thread;
	 * -1 means no highlight.
	 */
	private int selectedButton =-1;
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Only the press is handled, so one tap triggers one button.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			int button = boardUtils.getButtonAt(application,event.getX(),event.getY());
			onButton(button);
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void run() {
		// Each pass draws one frame, may post a step, then sleeps frameDelay; an interrupt only
		// cuts that sleep short.
		while (this.isRun) {
			this.drawBoard();
			try {
				// 自动播放时按间隔步进
				if (!paused) {

					// A step happens once elapsed exceeds the interval. With an interval of 1000 and
					// frameDelay 200, elapsed runs 0, 200, ..., 1000, 1200, so a step fires every 7th
					// frame, about 1400 ms.
					if (this.elapsed > this.application.getPlayInterval()) {
						this.elapsed = 0;
						// The step runs on the UI thread, as the buttons' steps and its toasts do.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								advance();
							}
						});
					} else {
						this.elapsed = this.elapsed + frameDelay;
					}

				}
				Thread.sleep(frameDelay);
			} catch (InterruptedException ex) {
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Starts the render thread each time the surface is created. surfaceDestroyed stops it by
		// clearing isRun and waits for it to end.
		this.isRun = true;
		// A new Thread each time, since a finished thread cannot be started again.
		renderThread = new Thread(this);
		renderThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared before join so the loop ends after its current frame; join then waits for that
		// frame and at most one sleep.
		this.isRun = false;
		try {
			renderThread.join();
		} catch (InterruptedException e) {
		}
	}

}
