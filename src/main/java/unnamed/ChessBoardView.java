/*
 * Android SurfaceView that draws a Chinese chess board and turns touches into moves, menu commands
 * and computer replies. A render thread started in surfaceCreated calls drawBoard every frameDelay
 * milliseconds. onTouchEvent, on the UI thread, resolves a tap through BoardUtils into either a
 * board cell for handleSquareTouch or a menu button for handleCommand. Legal player moves are
 * applied through FenBoardConverter, then startComputerMove launches an AsyncTask that searches
 * and applies the reply. The tasks share this view's package fields (board, move marks,
 * computerThinking, helpThinking, effectDelay, moveDelay), which gate touches and choose the
 * overlay that is drawn.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import jw.game.chess.R;
import jw.game.chess.activity.GameActivity;
import jw.game.chess.activity.PgnViewActivity;
import jw.game.chess.pub.MyApplication;

/**
 * 象棋盘类实现了游戏中的所有的操作。
 */
public class ChessBoardView extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
	private SurfaceHolder holder;
	/**
	 * Written by the surface callbacks on the UI thread and read by the render loop, hence
	 * volatile; false ends run().
	 */
	private volatile boolean running = false;
	private Thread renderThread;
	/**
	 * Non-null only while drawBoard is drawing a frame; every draw helper paints onto it.
	 */
	private Canvas canvas;
	/**
	 * Paint for the current piece's label bitmap, chosen again for each piece inside drawBoard's
	 * grid loop.
	 */
	private Paint piecePaint;
	Context context;
	MyApplication app;
	GameActivity activity;

	// 当前游戏面板
	public Board board;

	/**
	 * Toggled after each drawn frame, so drawMark alternates two marker bitmaps and the marked
	 * squares blink.
	 */
	private boolean flipped = false;

	// 画面变化动画相关的变量
	int effectDelay = 0;
	/**
	 * While positive, drawBoard shows the status overlay ahead of the check overlay and
	 * onTouchEvent ignores taps. It is set to 30001 when the game ends and reset to 0 by the next
	 * touch event.
	 */
	int moveDelay = 0;
	/**
	 * True from the start of a computer search until its move is applied; blocks touches and a
	 * second computer task.
	 */
	boolean computerThinking = false;
	/**
	 * Same guard for the hint search in HelpMoveTask.
	 */
	boolean helpThinking = false;

	// 存储统一的页面布局
	private MenuScreenUtil layout;

	// --当前用户选中的棋子
	PieceHit selectedSquare;
	// --电脑移动子的轨迹
	PieceHit lastFrom;
	PieceHit lastTo;
	// --用户移动子的轨迹
	PieceHit playerFrom;
	PieceHit playerTo;

	// --走棋引擎
	FenBoardConverter moveEngine;
	/**
	 * Maps touch coordinates to a board cell (PieceHit) or to a menu button index.
	 */
	private BoardUtils touchResolver;

	/**
	 * Set while handleSquareTouch runs, so onTouchEvent drops a down event that arrives in the
	 * meantime.
	 */
	private boolean handlingTouch = false;

	// --防止多线程冲突
	private boolean drawing = false;

	/**
	 * Makes playResultSound play only once per result; restartGame and undo clear it again.
	 */
	private boolean resultShown = false;

	// 游戏的绘制时间
	private int frameDelay = 200;

	/**
	 * Set by handleCommand and read once by drawButtons, which resets it to -1, so a button
	 * lights up for one frame only.
	 */
	private int highlightIndex = -1;
	/**
	 * Black at alpha 128 of 255, a half-transparent layer drawn under the status and check icons.
	 */
	private Paint overlayPaint = new Paint();
	/**
	 * Static, so one scaled icon is shared by all instances; cachedIconId tells which status it
	 * shows.
	 */
	private static Bitmap cachedIcon = null;
	private int cachedIconId = -1;

	/**
	 * Order matters: the screen-sized Board must exist before FenBoardConverter wraps it, and
	 * images and settings load before initBoard reads game mode, side and turn order. getContext()
	 * is cast to GameActivity, so only a GameActivity may create this view.
	 */
	public ChessBoardView(Context context)
	{
		super(context);

		overlayPaint.setColor(Color.BLACK);
		overlayPaint.setAntiAlias(true);
		overlayPaint.setAlpha(128);

		this.context = context;
		this.app = (MyApplication) this.getContext().getApplicationContext();
		this.activity = (GameActivity) this.getContext();

		board = new Board(app.getScreenWidth(), app.getScreenHeight());
		moveEngine = new FenBoardConverter(board);
		touchResolver = new BoardUtils();

		app.loadPieceImages();
		app.loadSettings();
		initBoard();

		layout = app.layout;
		holder = getHolder();
		// Registering the callback is what later starts the render thread in surfaceCreated.
		holder.addCallback(this);

		// 显示提示信息
		if (app.getGameMode() == 1 || app.getGameMode() == 3)
		{
			if (app.getGameName() != null)
			{
				Toast.makeText(this.getContext(), app.getGameName(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Draws a marker at the cell's top-left position; flipped picks between two bitmaps, the
	 * second one pixel right and down.
	 */
	private void drawMark(PieceHit piece)
	{
		if (!flipped)
		{
			canvas.drawBitmap(layout.getOtherBitmap(Board.SQUARE_MARK),
					layout.qiziXPositions[piece.getCol()], layout.qiziYPositions[piece.getRow()],
					app.getPaint());
		}
		else
		{
			canvas.drawBitmap(layout.getOtherBitmap(Board.SQUARE_MARK_FLIPPED),
					layout.qiziXPositions[piece.getCol()] + 1, layout.qiziYPositions[piece.getRow()] + 1,
					app.getPaint());
		}
	}

	/**
	 * Joins the centres of two cells: each end is the cell's top-left position plus half of
	 * board.cellSize(). Example: with cellSize 40 and qiziXPositions[2] = 100, the x end is 120.
	 */
	private void drawMoveLine(PieceHit from, PieceHit to)
	{
		canvas.drawLine(layout.qiziXPositions[from.getCol()] + board.cellSize() / 2,
				layout.qiziYPositions[from.getRow()] + board.cellSize() / 2,
				layout.qiziXPositions[to.getCol()] + board.cellSize() / 2,
				layout.qiziYPositions[to.getRow()] + board.cellSize() / 2,
				app.getLinePaint());
	}

	/**
	 * Draws four menu buttons, each a shared background bitmap (button index 10) under its own
	 * label bitmap. The third label is bitmap 4, or 9 in game mode 3, where that button opens the
	 * help dialog instead of a hint move. Only the button whose index equals highlightIndex uses
	 * the selected paint.
	 */
	private void drawButtons()
	{
		Paint p1 = app.getPaint();
		Paint p2 = app.getPaint();
		Paint p3 = app.getPaint();
		Paint p4 = app.getPaint();

		int helpIdx = 4;
		if (app.getGameMode() == 3)
		{
			helpIdx = 9;
		}

		//--每个菜单处理highlight逻辑 
		if (highlightIndex == 0)
		{
			p1 = app.getSelectedPaint();
		}
		if (highlightIndex == 1)
		{
			p2 = app.getSelectedPaint();
		}
		if (highlightIndex == 2)
		{
			p3 = app.getSelectedPaint();
		}
		if (highlightIndex == 3)
		{
			p4 = app.getSelectedPaint();
		}

		//--画菜单按钮背景
		canvas.drawBitmap(layout.getButtonBitmap(10),
				layout.buttonXPositions[0], layout.buttonYPositions[0], p1);
		canvas.drawBitmap(layout.getButtonBitmap(10),
				layout.buttonXPositions[1], layout.buttonYPositions[1], p2);
		canvas.drawBitmap(layout.getButtonBitmap(10),
				layout.buttonXPositions[2], layout.buttonYPositions[2], p3);
		canvas.drawBitmap(layout.getButtonBitmap(10),
				layout.buttonXPositions[3], layout.buttonYPositions[3], p4);
		//--画菜单按钮文字
		canvas.drawBitmap(layout.getButtonBitmap(7), layout.buttonXPositions[0]
				+ layout.buttonTextXOffset, layout.buttonYPositions[0]
				+ layout.buttonTextYOffset, p1);
		canvas.drawBitmap(layout.getButtonBitmap(6), layout.buttonXPositions[1]
				+ layout.buttonTextXOffset, layout.buttonYPositions[1]
				+ layout.buttonTextYOffset, p2);
		canvas.drawBitmap(layout.getButtonBitmap(helpIdx), layout.buttonXPositions[2]
				+ layout.buttonTextXOffset, layout.buttonYPositions[2]
				+ layout.buttonTextYOffset, p3);
		canvas.drawBitmap(layout.getButtonBitmap(3), layout.buttonXPositions[3]
				+ layout.buttonTextXOffset, layout.buttonYPositions[3]
				+ layout.buttonTextYOffset, p4);
		highlightIndex = -1;
	}

	/**
	 * Dims the whole view and draws the check icon at the result-note position; drawn while
	 * effectDelay is positive and no result delay runs.
	 */
	private void drawCheckOverlay()
	{
		canvas.drawBitmap(layout.getOtherBitmap(Board.DIM_OVERLAY), 0, 0, overlayPaint);
		canvas.drawBitmap(loadStatusIcon(Board.CHECK_ICON), layout.gameOverNoteXOffset,
				layout.gameOverNoteYOffset, null);
	}

	/**
	 * The engine maps the board state to an icon number; 0 or less draws nothing.
	 */
	private void drawStatusOverlay()
	{
		int status = moveEngine.statusFor(board.getState());
		if (status > 0)
		{
			canvas.drawBitmap(layout.getOtherBitmap(Board.DIM_OVERLAY), 0, 0, overlayPaint);
			canvas.drawBitmap(loadStatusIcon(status), layout.gameOverNoteXOffset,
					layout.gameOverNoteYOffset, null);
		}
	}

	/**
	 * 载入将军对话框和胜负对话框图标
	 *
	 * @param status 图标编号
	 * @return 缩放后的图标
	 */
	public Bitmap loadStatusIcon(int status)
	{
		// A repeat request for the icon already shown returns the cached bitmap without decoding,
		// unless it has been recycled.
		if (cachedIconId == status && cachedIcon != null && !cachedIcon.isRecycled())
		{
			return cachedIcon;
		}

		// The resource set follows the screen width: up to 320 uses the 32 set, 321 to 480 the 48
		// set, wider screens the 60 set. Example: width 480 and status 9 give lose48. A status
		// outside 7 to 13 leaves resId at 0.
		int resId = 0;
		if (app.getScreenWidth() <= 320)
		{
			switch (status)
			{
				case 7:
					resId = R.drawable.check32;
					break;
				case 8:
					resId = R.drawable.win32;
					break;
				case 9:
					resId = R.drawable.lose32;
					break;
				case 10:
					resId = R.drawable.win132;
					break;
				case 11:
					resId = R.drawable.lose132;
					break;
				case 12:
					resId = R.drawable.heqi32;
					break;
				case 13:
					resId = R.drawable.heqi132;
					break;

			}
		}
		else if (app.getScreenWidth() > 320 && app.getScreenWidth() <= 480)
		{
			switch (status)
			{
				case 7:
					resId = R.drawable.check48;
					break;
				case 8:
					resId = R.drawable.win48;
					break;
				case 9:
					resId = R.drawable.lose48;
					break;
				case 10:
					resId = R.drawable.win148;
					break;
				case 11:
					resId = R.drawable.lose148;
					break;
				case 12:
					resId = R.drawable.heqi48;
					break;
				case 13:
					resId = R.drawable.heqi148;
					break;

			}
		}
		else
		{
			switch (status)
			{
				case 7:
					resId = R.drawable.check60;
					break;
				case 8:
					resId = R.drawable.win60;
					break;
				case 9:
					resId = R.drawable.lose60;
					break;
				case 10:
					resId = R.drawable.win160;
					break;
				case 11:
					resId = R.drawable.lose160;
					break;
				case 12:
					resId = R.drawable.heqi60;
					break;
				case 13:
					resId = R.drawable.heqi160;
					break;

			}
		}
		// The previous icon is recycled before it is replaced, so a bitmap returned earlier must
		// not be drawn after another status has been loaded.
		if (cachedIcon != null)
		{
			cachedIcon.recycle();
		}
		Bitmap decoded = BitmapFactory.decodeResource(getResources(), resId);
		// Scaled to the layout's result-note size. createScaledBitmap can return its input when
		// the size already matches, which is why decoded is recycled only when it differs.
		cachedIcon = Bitmap.createScaledBitmap(decoded, layout.getGameOverNoteWidth(), layout.getGameOverNoteHeight(), true);
		if (decoded != cachedIcon)
		{
			decoded.recycle();
		}
		cachedIconId = status;
		return cachedIcon;
	}

	/**
	 * 画游戏面板
	 */
	protected synchronized void drawBoard()
	{
		// Draw order sets the layering: background, board frame, buttons, the computer's last move
		// line, the turn note, pieces, the four move marks, and last any overlay, so it covers
		// everything. synchronized lets only one thread draw at a time.
		try
		{
			// Touch handling and the render thread both call this. A second caller waits until the
			// frame in progress is posted.
			if (!drawing)
			{
				canvas = holder.lockCanvas();
				drawing = true;
				// The filter clears no flags and turns on anti-aliasing and bitmap filtering for
				// every draw on this canvas.
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

				// --设置背景
				canvas.drawColor(Color.TRANSPARENT);
				canvas.drawBitmap(layout.getMenuBitmap(11), 0, 0, null);
				// --画边框背景
				canvas.drawBitmap(layout.getOtherBitmap(Board.BOARD_BG),
						layout.qipanXOffset, layout.qipanYOffset, app.getBoardPaint());
				// 画菜单按钮
				drawButtons();

				if (lastFrom != null && lastTo != null)
				{
					drawMoveLine(lastFrom, lastTo);
				}

				//--绘制移动状态方
				if (!board.isGameOver())
				{
					// Drawn only while the game runs: one note on the player's turn, another while
					// the computer moves.
					canvas.drawBitmap(
							layout.getOtherBitmap(board.isPlayerTurn() ? Board.PLEASE_MOVE_NOTE : Board.THINKING_NOTE),
							layout.noteXOffset, layout.noteYOffset, app.getPaint());
				}
				// --画棋子
				int piece;
				Paint paint;
				// Row i indexes qiziYPositions and column j indexes qiziXPositions. Each piece is
				// a background bitmap (15 for codes above 7, 16 otherwise) under a label bitmap
				// indexed by the piece code itself; code 0 is an empty cell and draws nothing.
				for (int i = 0; i < board.getGrid().length; i++)
				{
					for (int j = 0; j < board.getGrid()[0].length; j++)
					{
						piece = board.getGrid()[i][j];
						paint = app.getPaint();

						// 正面照将的时候帅位置红色
						if ((board.getState() == 1 || board.getState() == 4)
								&& piece == 1)
						{
							paint = app.warnPaint();
						}

						// 反面照将的时候将位置红色
						if ((board.getState() == 2 || board.getState() == 3)
								&& piece == 8)
						{
							paint = app.warnPaint();
						}

						if (piece > 0)
						{
							canvas.drawBitmap(
									layout.chessBitmap[piece > 7 ? 15 : 16],
									layout.qiziXPositions[j], layout.qiziYPositions[i], paint);
							// The label uses the selected paint only if type, row and column all
							// match the selection.
							if ((selectedSquare != null) && selectedSquare.getType() == piece
									&& selectedSquare.getRow() == i && selectedSquare.getCol() == j)
							{
								piecePaint = app.getSelectedPaint();
							}
							else
							{
								piecePaint = app.getBoardPaint();
							}
							// 正面照将的时候帅位置红色
							if ((board.getState() == 1 || board.getState() == 4)
									&& piece == 1)
							{
								piecePaint = app.warnPaint();
							}

							// 反面照将的时候将位置红色
							if ((board.getState() == 2 || board.getState() == 3)
									&& piece == 8)
							{
								piecePaint = app.warnPaint();
							}

							canvas.drawBitmap(layout.chessBitmap[piece], layout.qiziXPositions[j]
									+ layout.qiziTextXOffset, layout.qiziYPositions[i]
									+ layout.qiziTextYOffset, piecePaint);
						}
					}
				}
				// --画上次电脑移动子的轨迹
				if (lastFrom != null)
				{
					drawMark(lastFrom);
				}
				if (lastTo != null)
				{
					drawMark(lastTo);
				}
				// --画上次用户移动子的轨迹
				if (playerFrom != null)
				{
					drawMark(playerFrom);
				}
				if (playerTo != null)
				{
					drawMark(playerTo);
				}
				// 画游戏结束图片
				if (moveDelay > 0)
				{
					// The status overlay takes priority; the check overlay shows only while no
					// result delay runs.
					drawStatusOverlay();
				}
				else if (effectDelay > 0)
				{
					drawCheckOverlay();
				}
			}
			else
			{
				// 正在绘制时不再绘制,也不切换标记闪烁状态
				return;
			}
		}
		catch (Exception e)
		{
			// --忽略掉画面片断
		}
		finally
		{
			// Posting the canvas releases the lock taken above, also after a failed draw call.
			if (canvas != null)
			{
				holder.unlockCanvasAndPost(canvas);
				canvas = null;
			}
			drawing = false;
		}
		// Reached after the frame is posted or after its drawing failed, so each pass toggles the
		// marker blink.
		flipped = !flipped;
	}

	/**
	 * Tapping one of the player's own pieces selects it; tapping another piece or an empty cell
	 * while a piece is selected tries that move. Own pieces are codes 1 to 7 when
	 * board.isRedSide() is false and codes above 7 when it is true. A legal move updates the grid,
	 * then either ends the game or starts the computer's reply. An illegal move only plays a
	 * sound.
	 */
	public void handleSquareTouch(PieceHit target, float eventX, float eventY)
	{
		handlingTouch = true;
		int targetRow = target.getRow();
		int targetCol = target.getCol();
		if (target.getType() > 0)
		{
			if ((!board.isRedSide() && target.getType() <= 7)
					|| (board.isRedSide() && target.getType() > 7))
			{
				//手动选中一个
				selectedSquare = target;
				// Selecting also marks the cell as the player's from-square and clears the
				// to-mark, so the marks show the pending move.
				playerFrom = new PieceHit(target.getType(), target.getRow(), target.getCol());
				playerTo = null;
				if (this.app.isSoundOn())
				{
					this.app.sound.play(1, 0);
				}
			}
			else
			{
				//点击已选中的子 或另外的可以吃掉的子
				if (selectedSquare != null)
				{
					// MoveInfo start and end X hold rows and Y hold columns, matching PieceHit's
					// (type, row, col) order.
					MoveInfo move = new MoveInfo();
					move.setPieceType(selectedSquare.getType());
					move.setStartX(selectedSquare.getRow());
					move.setStartY(selectedSquare.getCol());
					move.setEndX(targetRow);
					move.setEndY(targetCol);
					if (moveEngine.isLegal(move))
					{
						playerTo = new PieceHit(0, targetRow, targetCol);
						selectedSquare = null;
						if (this.app.isSoundOn())
						{
							this.app.sound.play(2, 0);
						}
						// 更新棋盘信息
						board.setGrid(moveEngine.computeNextGrid(this.app, false));
						if (!board.isGameOver())
						{
							// In game mode 0, level 2, computer first, with exactly one history
							// entry, the step is taken back instead of starting a reply;
							// HelpMoveTask makes the same test.
							if (app.getGameMode() == 0
									&& board.getHistory().size() == 1
									&& app.getGameLevel() == 2
									&& app.isComputerFirst())
							{
								board.setBusy(true);
								moveEngine.takeBack();
							}
							else
							{
								startComputerMove();
							}
						}
						else
						{
							// A game that ended on the player's move starts the result overlay,
							// keeping any delay already running.
							moveDelay = (moveDelay > 0) ? moveDelay : 30001;
						}
					}
					else
					{
						if (this.app.isSoundOn())
						{
							this.app.sound.play(4, 0);
						}
					}
				}
			}
		}
		else
		{
			//移动子到空位
			if (selectedSquare != null)
			{
				MoveInfo move = new MoveInfo();
				move.setPieceType(selectedSquare.getType());
				move.setStartX(selectedSquare.getRow());
				move.setStartY(selectedSquare.getCol());
				move.setEndX(targetRow);
				move.setEndY(targetCol);

				if (moveEngine.isLegal(move))
				{
					selectedSquare = null;
					playerTo = new PieceHit(0, targetRow, targetCol);
					if (this.app.isSoundOn())
					{
						this.app.sound.play(2, 0);
					}
					//更新棋盘
					board.setGrid(moveEngine.computeNextGrid(this.app, false));
					if (!board.isGameOver())
					{
						if (app.getGameMode() == 0
								&& board.getHistory().size() == 1
								&& app.getGameLevel() == 2
								&& app.isComputerFirst())
						{
							board.setBusy(true);
							moveEngine.takeBack();
						}
						else
						{
							startComputerMove();
						}

					}
					else
					{
						moveDelay = (moveDelay > 0) ? moveDelay : 30001;
					}
				}
				else
				{
					if (this.app.isSoundOn())
					{
						this.app.sound.play(4, 0);
					}
				}
			}
		}
		// Cleared before the result check, so a dialog shown below does not leave touches blocked.
		handlingTouch = false;
		// In game modes 1 and 3, states 1 and 4 open the success dialog; every other case goes
		// through playResultSound, which plays at most once per result.
		if ((board.getState() == 1 || board.getState() == 4)
				&& (app.getGameMode() == 3 || app.getGameMode() == 1))
		{
			if (this.app.isSoundOn())
			{
				this.app.sound.play(8, 0);
			}
			showVictoryDialog();
		}
		else
		{
			playResultSound();
		}
	}

	/**
	 * 挑战成功后显示对话框
	 */
	public void showVictoryDialog()
	{
		// The state returns to 0, so the state-1/4 test in handleSquareTouch does not open this
		// dialog again. RESULT_OK is set before the dialog, so the finish() behind either button
		// returns it.
		if ((board.getState() == 1 || board.getState() == 4))
		{
			app.setLevelPassed(true);
			board.setState(0);
		}
		activity.setResult(Activity.RESULT_OK, null);
		// 返回 runs BackClickListener (no auto advance) and the other button runs QuitClickListener
		// (auto advance); both finish the activity.
		new AlertDialog.Builder(getContext()).setTitle("游戏提示")
				.setMessage("恭喜你挑战成功！")
				.setPositiveButton("返回", new BackClickListener(this))
				.setNegativeButton(app.getGameMode() == 1 ? "下一局" : "下一关", new QuitClickListener(this))
				.show();

	}

	/**
	 * Runs a menu command from BoardUtils.getButtonAt: 0 restarts, 1 undoes, 2 asks for help, 3
	 * opens settings. A negative id (no button hit) does nothing. The id is also kept for a
	 * one-frame highlight.
	 */
	public void handleCommand(int eventId)
	{
		// 处理画面的菜单项
		if (eventId >= 0)
		{
			highlightIndex = eventId;
			// 处理悔棋
			if (eventId == 1)
			{
				// 跳到当前步骤的上一步
				if (!board.getHistory().isEmpty() && board.getState() != 1
						&& board.getState() != 4)
				{
					clearSelection();

					// Entries are popped only to read the marks and are pushed back in the same
					// order before syncBoard. Example: with history A, B, C and C on top, C sets
					// lastFrom/lastTo; if B is TYPE_MOVE the player marks come from A, otherwise
					// from B; the stack ends as A, B, C again.
					MoveInfo lastMove = board.getHistory().pop();
					lastFrom = new PieceHit(lastMove.getPieceType(), lastMove.getStartX(), lastMove.getStartY());
					lastTo = new PieceHit(lastMove.getPieceType(), lastMove.getEndX(), lastMove.getEndY());

					if (!board.getHistory().isEmpty())
					{
						MoveInfo oldMove = board.getHistory().pop();

						if (oldMove.getMoveType() == MoveInfo.TYPE_MOVE && !board.getHistory().isEmpty())
						{
							MoveInfo earlierMove = board.getHistory().pop();
							playerFrom = new PieceHit(earlierMove.getPieceType(), earlierMove.getStartX(), earlierMove.getStartY());
							playerTo = new PieceHit(earlierMove.getPieceType(), earlierMove.getEndX(), earlierMove.getEndY());
							board.getHistory().push(earlierMove);
						}
						else
						{
							playerFrom = new PieceHit(oldMove.getPieceType(), oldMove.getStartX(), oldMove.getStartY());
							playerTo = new PieceHit(oldMove.getPieceType(), oldMove.getEndX(), oldMove.getEndY());
						}

						// 如果已经胜负了还可以悔棋，所以需要变成正常状态
						board.setState(0);

						board.getHistory().push(oldMove);
						board.getHistory().push(lastMove);
						// syncBoard runs after the state reset; if the result is the computer's
						// turn, its reply starts.
						moveEngine.syncBoard(board);
						if (!board.isPlayerTurn())
						{
							startComputerMove();
						}
						if (app.getGameMode() == 0
								&& board.getHistory().isEmpty() && app.getGameLevel() == 2
								&& !app.isComputerFirst())
						{
							app.setGameBoard(null);
							restartGame();
						}
					}
					else
					{
						// A single history entry has nothing earlier to return to, so the game
						// restarts.
						restartGame();
					}
					resultShown = false;
				}
			}
			else if (eventId == 0)
			{
				// 重新开始
				app.setGameBoard(null);
				restartGame();
			}
			else if (eventId == 3)
			{
				activity.openSettings();
			}
			else if (eventId == 2)
			{
				// In game mode 3, help opens the help dialog; otherwise a hint move runs only on
				// the player's turn, in state 0, with the game still running.
				if (app.getGameMode() == 3)
				{
					showHelpDialog();
				}
				else
				{
					if (board.getState() == 0 && board.isPlayerTurn() && !board.isGameOver())
					{
						startHelpMove();
					}
				}
			}
		}
	}

	public void clearSelection()
	{
		selectedSquare = null;
		lastFrom = null;
		lastTo = null;
		playerFrom = null;
		playerTo = null;
	}

	/**
	 * 重新开始游戏
	 */
	public void restartGame()
	{
		// initBoard rebuilds the board only when board.getHistory() is empty after this reset.
		board.reset();
		app.setGameBoard(null);
		initBoard();
		// Cell (7, 7) holding code 13 gets a player from-mark, the same check that ends initBoard.
		if (board.getGrid()[7][7] == 13)
		{
			playerFrom = new PieceHit(13, 7, 7);
		}
		resultShown = false;
	}

	/**
	 * 挑战模式的求助功能
	 */
	public void showHelpDialog()
	{
		// With the record viewer unlocked, PgnViewActivity opens at once and the level counts as
		// passed. Otherwise each use costs one of the day's helps, confirmed in a dialog through
		// HelpClickListener.
		if (!app.isPgnUnlocked())
		{
			if (app.getHelpCount() > 0)
			{
				new AlertDialog.Builder(getContext()).setTitle("游戏提示")
						.setMessage("亲，您今日的求助次数还剩" + app.getHelpCount() + "次喔,确认使用吗?")
						.setPositiveButton("确定", new HelpClickListener(this))
						.setNegativeButton("取消", new CancelClickListener(this))
						.show();

			}
			else
			{
				new AlertDialog.Builder(getContext()).setTitle("游戏提示").setMessage("亲，您今日的求助次数已用完！").setNegativeButton("取消", new NoHelpClickListener(this))
						.show();
			}
		}
		else
		{
			// 打开棋谱界面
			Intent intent = new Intent();
			intent.setClass(context, PgnViewActivity.class);
			context.startActivity(intent);
			app.setLevelPassed(true);
		}
	}

	/**
	 * Sets up a new game only when the history is empty. Modes 1 and 3 load the current game's
	 * board on the red side. Other modes use the app's custom board, with the side taken from the
	 * player-side setting, or else the engine's starting grid, with turn order from the
	 * computer-first setting. The search is then reset, and in mode 0 the computer's move starts
	 * if it is not the player's turn.
	 */
	public void initBoard()
	{
		if (board.getHistory().isEmpty())
		{
			if (app.getGameMode() == 1 || app.getGameMode() == 3)
			{
				board.setBusy(true);
				board.setRedSide(true);
				board.setGrid(app.getCurrentGame().getBoard());
			}
			else
			{
				board.reset();
				// 初始化
				if (app.getCustomBoard() != null)
				{
					board.setRedSide(app.getPlayerSide() == 1);
					board.setGrid(app.getCustomBoard());
				}
				else
				{
					board.setGrid(moveEngine.createInitialGrid(this.app));
				}
				board.setBusy(app.isComputerFirst());
			}

			moveEngine.resetSearch();
			if (app.getGameMode() == 0 && !board.isPlayerTurn())
			{
				startComputerMove();
			}
			clearSelection();

			if (board.getGrid()[7][7] == 13)
			{
				playerFrom = new PieceHit(13, 7, 7);
			}
		}
	}

	/**
	 * 成败 声音设置
	 */
	public void playResultSound()
	{
		//播放声音
		if (this.app.isSoundOn() && board.isGameOver() && !resultShown)
		{
			// States 1 and 4, 2 and 3, and 5 and 6 each pick one result sound; the flag below is
			// set only when sound is on.
			if (board.getState() == 1
					|| board.getState() == 4)
			{
				this.app.sound.play(8, 0);
			}
			else if (board.getState() == 2
					|| board.getState() == 3)
			{
				this.app.sound.play(7, 0);
			}
			else if (board.getState() == 5
					|| board.getState() == 6)
			{
				this.app.sound.play(6, 0);
			}
			resultShown = true;
		}
	}

	/**
	 * HelpMoveTask searches a move for the player, applies it and then triggers the computer's
	 * reply.
	 */
	public void startHelpMove()
	{
		new HelpMoveTask(this).execute(new Void[0]);
	}

	/**
	 * Mode 0, level 2, player first and an empty history select ChainedMoveTask; any other case
	 * uses ComputerMoveTask. Either task does nothing when it is the player's turn or a computer
	 * search is already running.
	 */
	public void startComputerMove()
	{
		if (app.getGameMode() == 0
				&& board.getHistory().isEmpty()
				&& app.getGameLevel() == 2
				&& !app.isComputerFirst())
		{
			new ChainedMoveTask(this).execute(new Void[0]);
		}
		else
		{
			new ComputerMoveTask(this).execute(new Void[0]);
		}
	}

	/**
	 * Only a down event is handled, and only with no overlay delay, no search and no touch in
	 * progress. Any other event clears both delays, which is how a tap dismisses the check or
	 * result overlay. A cell hit is handled and then redrawn; a button hit is redrawn first, so
	 * its highlight appears on the next frame.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN && effectDelay <= 0
				&& moveDelay <= 0 && !computerThinking && !helpThinking && !handlingTouch)
		{
			// evtToCoords returns null when the tap is off the board, which sends it to the button
			// lookup.
			PieceHit target = touchResolver.evtToCoords(this.app, board, event.getX(), event.getY());
			if (target != null)
			{
				handleSquareTouch(target, event.getX(), event.getY());
				drawBoard();
			}
			else
			{
				int cmdId = touchResolver.getButtonAt(this.app, event.getX(), event.getY());
				drawBoard();
				handleCommand(cmdId);
			}
		}
		else
		{
			effectDelay = 0;
			moveDelay = 0;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Draws one frame, then sleeps frameDelay (200 ms), until running turns false. An interrupt
	 * only prints the trace, and the loop goes on.
	 */
	@Override
	public void run()
	{
		while (running)
		{
			drawBoard();
			try
			{
				Thread.sleep(frameDelay);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// A new render thread starts each time the surface is created. surfaceDestroyed waits
		// for it to end after its current sleep.
		running = true;
		renderThread = new Thread(this);
		renderThread.start();
	}

	/**
	 * Stops the loop and waits for the render thread, so no frame draws on a released surface; the
	 * wait can last up to one frameDelay.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		running = false;
		try
		{
			renderThread.join();
		}
		catch (InterruptedException e)
		{
		}
	}
}
