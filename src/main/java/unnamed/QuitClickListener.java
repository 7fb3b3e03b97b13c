/*
 * Dialog button handler that turns on automatic advance to the next level, then closes the game
 * activity.
 */
package unnamed;

import android.content.DialogInterface;

class QuitClickListener implements DialogInterface.OnClickListener
{
	final ChessBoardView view;

	QuitClickListener(ChessBoardView view)
	{
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1)
	{
		view.app.setAutoNextLevel(true);
		view.activity.finish();
	}
}
