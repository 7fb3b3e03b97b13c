/*
 * Feeds a list of FileInfo entries to an Android list view and reuses row views through a
 * FileListViewHolder kept as each row's tag. The list passed in is stored by reference, so
 * removeItem changes the caller's list, and notifyDataSetChanged must follow it.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jw.game.chess.R;

public class FileListAdapter extends BaseAdapter {
	private List items;
	private LayoutInflater inflater;

	public FileListAdapter() {

	}

	public FileListAdapter(Context context, List items, int width) {
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	public void removeItem(int position) {
		this.items.remove(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileListViewHolder holder;
		// A row is inflated only when there is no view to recycle; the holder keeps the
		// findViewById results for later reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.file_item, null);
			holder = new FileListViewHolder(this);
			holder.nameView = (TextView) convertView.findViewById(R.id.file_name);
			holder.iconView = (ImageView) convertView.findViewById(R.id.file_icon);
			convertView.setTag(holder);
		} else {
			holder = (FileListViewHolder) convertView.getTag();
		}
		FileInfo fileInfo = (FileInfo) items.get(position);
		holder.nameView.setText(fileInfo.fileName.toLowerCase());
		holder.iconView.setImageResource(fileInfo.getIcon());
		// Only type 1 entries that are read or solved get a faint tint; the other paths set color
		// 0 explicitly because a recycled row may still carry the tint of the entry it showed
		// before.
		if (fileInfo.fileType == 1) {
			if (fileInfo.isRead == 1 || fileInfo.isSuccess == 1) {
				convertView.setBackgroundColor(-10541290);
				convertView.getBackground().setAlpha(30);
			} else {
				convertView.setBackgroundColor(0);
			}
		} else {
			convertView.setBackgroundColor(0);
		}
		return convertView;
	}
}
