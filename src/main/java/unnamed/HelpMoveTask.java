/*
 * AsyncTask that finds a hint move for the player and plays it. On the player's turn, with no hint
 * search running, it sets helpThinking and searches on its worker thread. On the UI thread it then
 * applies the move as the player's own (player marks, computeNextGrid with false), or sets state 2
 * if no move is found. It then clears helpThinking and starts the computer's reply, except in the
 * mode-0, level-2, computer-first case with one history entry, where it calls takeBack instead.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

class HelpMoveTask extends AsyncTask
{
	final ChessBoardView view;

	HelpMoveTask(ChessBoardView view)
	{
		this.view = view;
	}

	protected Drawable computeHelpMove(Void... nothing)
	{
		if (view.board.isPlayerTurn() && !view.helpThinking)
		{
			view.board.setBusy(true);
			view.helpThinking = true;
			// The player's move is searched with the same difficulty setting the computer uses.
			final MoveInfo move = view.moveEngine.pickMove(view.app.getDifficulty());
			// The search runs here. Its move is applied on the UI thread, which handles the touches.
			view.activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					if (move != null && view.moveEngine.isLegal(move))
					{
						if (view.app.isSoundOn())
						{
							view.app.sound.play(1, 0);
						}
						view.playerFrom = new PieceHit(0, move.getStartX(), move.getStartY());
						view.playerTo = new PieceHit(0, move.getEndX(), move.getEndY());
						view.board.setGrid(view.moveEngine.computeNextGrid(view.app, false));
					}
					else
					{
						// 无棋可走则为失败
						view.board.setState(2);
					}

					view.playResultSound();
					view.selectedSquare = null;
					view.board.setBusy(false);
					view.helpThinking = false;
					if (view.app.getGameMode() == 0
							&& view.board.getHistory().size() == 1
							&& view.app.getGameLevel() == 2
							&& view.app.isComputerFirst())
					{
						view.board.setBusy(true);
						view.moveEngine.takeBack();
					}
					else
					{
						view.startComputerMove();
					}
				}
			});
		}
		return null;
	}

	@Override
	protected Object doInBackground(Object[] objects)
	{
		return computeHelpMove((Void[]) objects);
	}
}
