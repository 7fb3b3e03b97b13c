/*
 * AsyncTask that computes and plays the computer's move. The search runs on the task's worker
 * thread, guarded by view.computerThinking so a second task or a touch is refused. The result is
 * applied on the UI thread through runOnUiThread. A null or illegal move sets board state 1 and
 * starts the result overlay. computerThinking is cleared only at the end of the UI-thread step, so
 * touches stay blocked until the move is on the board.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

class ComputerMoveTask extends AsyncTask
{
	final ChessBoardView view;

	ComputerMoveTask(ChessBoardView view)
	{
		this.view = view;
	}

	protected Drawable computeComputerMove(Void... nothing)
	{
		if (!view.board.isPlayerTurn() && !view.computerThinking)
		{
			view.computerThinking = true;
			view.board.setBusy(false);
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
							view.app.sound.play(3, 0);
						}
						//set delay
						if (view.moveEngine.isCheck() && view.effectDelay <= 0)
						{
							view.effectDelay = 3001;
						}
						// true marks this grid change as the computer's move; lastFrom/lastTo then
						// draw its line and marks.
						view.board.setGrid(view.moveEngine.computeNextGrid(view.app, true));
						view.lastFrom = new PieceHit(0, move.getStartX(), move.getStartY());
						view.lastTo = new PieceHit(0, move.getEndX(), move.getEndY());
						if (view.board.isGameOver())
						{
							view.moveDelay = view.moveDelay > 0 ? view.moveDelay : 30001;
						}

						// 如果将军则要进行提示
						if (view.moveEngine.isCheck() && view.app.isSoundOn())
						{
							view.app.sound.play(5, 0);
						}
					}
					else
					{
						// 对方无棋可走则为失败
						view.board.setState(1);
						// Keeps a result delay that is already running, otherwise starts the
						// status overlay.
						view.moveDelay = view.moveDelay > 0 ? view.moveDelay : 30001;
					}
					view.playResultSound();
					view.selectedSquare = null;
					view.board.setBusy(true);
					view.computerThinking = false;
				}
			});
		}
		return null;
	}

	@Override
	protected Object doInBackground(Object[] args)
	{
		return computeComputerMove((Void[]) args);
	}
}
