/*
 * Sorts FileItem entries so directories precede files, with names compared lexicographically
 * within each group.
 */
package unnamed;

import java.util.Comparator;

/**
 * 目录排在文件前面，同类按名称排序
 */
public class FileComparator implements Comparator {
	public int compareFiles(FileItem a, FileItem b) {
		// Only the sign of the result matters to sorting, so ±1000 just means before or after.
		if (a.isDirectory && !b.isDirectory)
			return -1000;
		else if (!a.isDirectory && b.isDirectory)
			return 1000;
		else
			return a.name.compareTo(b.name);
	}

	public int compare(Object o1, Object o2) {
		return compareFiles((FileItem) o1, (FileItem) o2);
	}
}
