/*
 * Keeps a reference to the browser activity it was built with, while its click callback leaves
 * both dialog and activity untouched.
 */
package unnamed;

import android.content.DialogInterface;

import jw.game.chess.activity.TiaozhanBrowerActivity;

/** Dialog click handler that does nothing. */
public class BrowserDialogListener implements DialogInterface.OnClickListener {
	final TiaozhanBrowerActivity activity;

	public BrowserDialogListener(TiaozhanBrowerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int i) {
		
	}
}
