/*
 * Handles the cancel button of the delete dialog and leaves the entry, the list and the database
 * as they are.
 */
package unnamed;

import android.content.DialogInterface;

class NegativeClickListener implements
		DialogInterface.OnClickListener {

   final ItemLongClickListener outer;

NegativeClickListener(
		ItemLongClickListener listener) {
	outer = listener;
}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
	    // 取消时不做任何处理
	}
}
