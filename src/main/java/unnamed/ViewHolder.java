/*
 * Holds one list row's name and icon views so FileAdapter can reuse them.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	TextView nameView;
	ImageView iconView;
	final FileAdapter adapter;

	ViewHolder(FileAdapter adapter) {
		this.adapter = adapter;
	}
}
