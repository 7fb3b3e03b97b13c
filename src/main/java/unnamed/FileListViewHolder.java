/*
 * Caches the name and icon views of one list row, stored as the row's tag by FileListAdapter.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

class FileListViewHolder {
    TextView nameView;
    ImageView iconView;
    
    final FileListAdapter adapter;
    
FileListViewHolder(
		FileListAdapter adapter) {
	this.adapter = adapter;
}
}
