/*
 * Asks for confirmation when a file-list row is long-pressed and passes the chosen FileInfo,
 * adapter and position to PositiveClickListener, which reads context from this object.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

public class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	
	Context context;
	
	public ItemLongClickListener(Context context) {
		super();
		this.context = context;
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		FileListAdapter adapter = (FileListAdapter) parent.getAdapter();
		final FileInfo fileInfo = (FileInfo) adapter.getItem(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("操作提示").setMessage("是否需要删除选中的棋局信息?")
				.setNegativeButton("取消", new NegativeClickListener(this))
				.setPositiveButton("确定", new PositiveClickListener(this,
				fileInfo,adapter,position)).show();
		// Returning true marks the long press as consumed.
		return true;
	}

}
