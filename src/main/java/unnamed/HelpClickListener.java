/*
 * Confirm handler of the help dialog: it opens PgnViewActivity, uses up one of the remaining helps
 * and marks the current level as passed.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import jw.game.chess.activity.PgnViewActivity;

class HelpClickListener implements DialogInterface.OnClickListener
{
	final ChessBoardView view;

	HelpClickListener(ChessBoardView view)
	{
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1)
	{
		Intent intent = new Intent();
		intent.setClass(view.context, PgnViewActivity.class);
		view.context.startActivity(intent);
		view.app.setHelpCount(view.app.getHelpCount() - 1);
		view.app.setLevelPassed(true);
	}
}
