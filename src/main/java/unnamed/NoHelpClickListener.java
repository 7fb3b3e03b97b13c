/*
 * Button handler for the dialog shown when no help is left; its empty onClick lets the dialog just
 * close.
 */
package unnamed;

import android.content.DialogInterface;

class NoHelpClickListener implements DialogInterface.OnClickListener
{
	final ChessBoardView view;

	NoHelpClickListener(ChessBoardView view)
	{
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
