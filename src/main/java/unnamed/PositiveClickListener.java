/*
 * Carries out a confirmed delete: it removes the entry's database rows, then drops the entry from
 * the adapter's list and refreshes the view.
 */
package unnamed;

import android.content.DialogInterface;

class PositiveClickListener implements
		DialogInterface.OnClickListener {

   final ItemLongClickListener outer;
   
   final FileInfo fileInfo;
   
   final FileListAdapter adapter;
   
   final int position;

PositiveClickListener(
		ItemLongClickListener listener,FileInfo fileInfo,FileListAdapter adapter,int position) {
	outer = listener;
	this.fileInfo = fileInfo;
	this.adapter = adapter;
	this.position = position;
}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		GameFileDao.deleteGame(outer.context, fileInfo);
		// position was captured when the dialog opened, so the list must not change while the
		// dialog is showing.
		adapter.removeItem(position);
		adapter.notifyDataSetChanged();
	}
}
