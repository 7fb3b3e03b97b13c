/*
 * Dialog button handler that turns off automatic advance to the next level and closes the game
 * activity.
 */
package unnamed;

import android.content.DialogInterface;

class BackClickListener implements DialogInterface.OnClickListener
{
	final ChessBoardView view;

	BackClickListener(ChessBoardView view)
	{
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		view.app.setAutoNextLevel(false);
		view.activity.finish();
	}
}
