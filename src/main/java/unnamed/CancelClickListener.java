/*
 * Dialog button handler whose onClick does nothing, so pressing the button only closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener
{
	final ChessBoardView view;

	CancelClickListener(ChessBoardView view)
	{
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1)
	{
	}
}
