/*
 * Holds a file-system entry and picks its icon: the folder icon for directories, the read icon for
 * names ending in pgn_ in any case, and the plain one otherwise.
 */
package unnamed;

import jw.game.chess.R;

public class FileItem {
	public String name, path;
	public long size;
	public boolean isDirectory = false; 
	public int isRead = 0;	//是否已经读过
	public int isSuccess = 0; //是否已挑战成功

	public int getIcon() {
		if (isDirectory) {
			return R.drawable.folder;
		} else {
			if (name.toLowerCase().endsWith("pgn_")) {
				return R.drawable.doc_read;
			} else {
				return R.drawable.doc;
			}
		}
	}
}
