/*
 * Closes whichever dialog reports the click; the FileSelectListener passed in is only stored and
 * never read here.
 */
package unnamed;

import android.content.DialogInterface;

/** Dismisses the dialog. */
class DismissClickListener implements DialogInterface.OnClickListener {
	final FileSelectListener owner;

	DismissClickListener(FileSelectListener l) {
		owner = l;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int i) {
		dialog.dismiss();
	}
}
