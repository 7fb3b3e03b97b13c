/*
 * Describes one entry of the game file tree, built either from database rows or from *.pgn_ marker
 * files found by a recursive directory scan, and picks its list icon from its type and flags.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;

import jw.game.chess.R;

public class FileInfo {
	public int fileId;
	public String fileName;
	public String folderName;
	public int fileType; // 类型，0：文件夹，1：残局，2：观棋，3：挑战
	public int parentId;
	public int isRead; // 是否已经读
	public int isSuccess; // 是否已经通过

	public FileInfo() {
	}

	/**
	 * Walks path depth-first and adds a FileInfo for each file whose lowercase name ends in pgn_;
	 * the parent directory's name becomes folderName and the grandparent's name sets fileType.
	 * Example: .../残局/basic/A.PGN_ gives fileName "a", folderName "basic" and fileType 1, while
	 * any other grandparent name leaves fileType 0. A directory that cannot be listed gives null
	 * from listFiles and adds nothing.
	 */
	public static void scanDirectory(ArrayList fileTrees, String path) {
		File file = new File(path);
		File[] files = file.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (f.isDirectory()) {
					scanDirectory(fileTrees, f.getPath());
				} else {
					if (f.getName().toLowerCase().endsWith("pgn_")) {
						FileInfo fileTree = new FileInfo();
						fileTree.fileName = f.getName().toLowerCase().replace(".pgn_", "");
						String filePath = f.getParent();
						String folderName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
						String folderType = filePath.substring(0, filePath.lastIndexOf("/"));
						String folderTypeName = folderType.substring(folderType.lastIndexOf("/") + 1, folderType.length());
						fileTree.folderName = folderName;
						if (folderTypeName.equals("残局")) {
							fileTree.fileType = 1;
						} else if (folderTypeName.equals("观棋")) {
							fileTree.fileType = 2;
						} else if (folderTypeName.equals("挑战")) {
							fileTree.fileType = 3;
						}
						fileTrees.add(fileTree);
					}
				}
			}
		}
	}

	public int getIcon() {
		if (fileType == 0) {
			return R.drawable.folder;
		} else {
			if (isRead == 1 || isSuccess == 1) {
				return R.drawable.doc_read;
			} else {
				return R.drawable.doc;
			}
		}
	}

	@Override
	public String toString() {
		return "DbFileInfo [id=" + fileId + ", name=" + fileName + ", type="
				+ fileType + ", parentId=" + parentId + ", isRead=" + isRead
				+ ", isSuccess=" + isSuccess + "]";
	}
}
