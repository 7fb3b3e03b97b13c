/*
 * Background task that plays the computer's reply and, in one branch, a second reply chosen after
 * a takeBack. It runs only when it is not the player's turn and no computer search is in progress.
 * It holds view.computerThinking for its whole run, so onTouchEvent and a second task are refused
 * meanwhile. All board and mark updates happen inside doInBackground, on the task's worker thread.
 * ChessBoardView.startComputerMove picks it only for game mode 0, level 2, an empty history and
 * the player moving first.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

class ChainedMoveTask extends AsyncTask
{
	final ChessBoardView view;

	ChainedMoveTask(ChessBoardView view)
	{
		this.view = view;
	}

	protected Drawable computeChainedMove(Void... nothing)
	{
		if (!view.board.isPlayerTurn() && !view.computerThinking)
		{
			view.computerThinking = true;
			view.board.setBusy(false);
			// pickMove uses the difficulty from settings. A null or illegal result means no move
			// is available and goes to the final else branch, which sets state 1.
			MoveInfo move1 = view.moveEngine.pickMove(view.app.getDifficulty());
			if (move1 != null && view.moveEngine.isLegal(move1))
			{
				if (view.app.isSoundOn())
				{
					view.app.sound.play(3, 0);
				}
				if (view.moveEngine.isCheck() && view.effectDelay <= 0)
				{
					// A check starts the check overlay in drawBoard unless one is already showing;
					// onTouchEvent later resets effectDelay to 0.
					view.effectDelay = 3001;
				}
				view.board.setGrid(view.moveEngine.computeNextGrid(view.app, true));
				view.lastFrom = new PieceHit(0, move1.getStartX(), move1.getStartY());
				view.lastTo = new PieceHit(0, move1.getEndX(), move1.getEndY());
				if (view.board.isGameOver())
				{
					// Keeps a result delay that is already running, otherwise sets one so
					// drawBoard shows the status overlay.
					view.moveDelay = view.moveDelay > 0 ? view.moveDelay : 30001;
				}
				// 如果将军则要进行提示
				else if (view.moveEngine.isCheck() && view.app.isSoundOn())
				{
					view.app.sound.play(5, 0);
				}
				else
				{
					// 回滚一步
					view.board.setBusy(false);
					// Reached when the first move neither ends the game nor plays the check sound,
					// so a check with sound off also lands here. After takeBack, a second move is
					// searched and applied under the same rules.
					view.moveEngine.takeBack();
					MoveInfo move2 = view.moveEngine.pickMove(view.app.getDifficulty());
					if (move2 != null && view.moveEngine.isLegal(move2))
					{
						if (view.app.isSoundOn())
						{
							view.app.sound.play(3, 0);
						}
						if (view.moveEngine.isCheck() && view.effectDelay <= 0)
						{
							view.effectDelay = 3001;
						}
						view.board.setGrid(view.moveEngine.computeNextGrid(view.app, true));
						view.lastFrom = new PieceHit(0, move2.getStartX(), move2.getStartY());
						view.lastTo = new PieceHit(0, move2.getEndX(), move2.getEndY());

						if (view.board.isGameOver())
						{
							view.moveDelay = view.moveDelay > 0 ? view.moveDelay : 30001;
						}
						// 如果将军则要进行提示
						else if (view.moveEngine.isCheck() && view.app.isSoundOn())
						{
							view.app.sound.play(5, 0);
						}
					}
					else
					{
						// 对方无棋可走则为失败
						view.board.setState(1);
						view.moveDelay = view.moveDelay > 0 ? view.moveDelay : 30001;
					}

				}
			}
			else
			{

				// 对方无棋可走则为失败
				view.board.setState(1);
				view.moveDelay = view.moveDelay > 0 ? view.moveDelay : 30001;
			}

			view.playResultSound();

			view.selectedSquare = null;
			view.board.setBusy(true);
			// Cleared last, after setBusy(true), so touches stay refused until the board, marks
			// and sounds are all updated.
			view.computerThinking = false;
		}
		return null;
	}

	@Override
	protected Object doInBackground(Object[] objects)
	{
		return computeChainedMove((Void[]) objects);
	}
}
