/*
 * Backs a list view of FileItem entries by inflating file_item rows and reusing them through a
 * ViewHolder kept in each row's tag.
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

public class FileAdapter extends BaseAdapter {
	/**
	 * Elements are cast to FileItem in getView; the no-argument constructor leaves this null, so
	 * getCount would throw NullPointerException.
	 */
	private List files;
	private LayoutInflater inflater;

	public FileAdapter() {
	}

	public FileAdapter(Context cxt, List elements, int width) {
		this.files = elements;
		inflater = LayoutInflater.from(cxt);
	}

	public int getCount() {
		return files.size();
	}

	public Object getItem(int position) {
		return files.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled convertView already carries its holder in the tag, so findViewById runs only when
	 * a row is first inflated.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.file_item, null);

			viewholder = new ViewHolder(this);
			viewholder.nameView = (TextView) convertView.findViewById(R.id.file_name);
			viewholder.iconView = (ImageView) convertView.findViewById(R.id.file_icon);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		FileItem fe = (FileItem) files.get(position);
		viewholder.nameView.setText((fe.name.toLowerCase().replace(".pgn_", "").replace(".pgn", "")));	
		viewholder.nameView.setText((fe.name));
		viewholder.iconView.setImageResource(fe.getIcon());
		// Recycled rows are reset to a transparent background.
		convertView.setBackgroundColor(0x0); 
		return convertView;
	}
}
