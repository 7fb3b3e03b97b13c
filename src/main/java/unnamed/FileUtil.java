/*
 * Lists the directory entries a chess-record browser can show and gives the storage root to start
 * from.
 */
package unnamed;

import android.app.Activity;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import jw.game.chess.R;

public class FileUtil {
	//内存卡路径
	public static String getStoragePath() {
		// Falls back to the fixed path when external storage is not mounted.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)?Environment.getExternalStorageDirectory().getPath():"/sdcard";
    }
	//列出目录下的子目录及xqf、pgn文件
	public static ArrayList listFiles(Activity activity,String path) {
		File file = new File(path);
		File[] files = file.listFiles();
		// The listing is null when the path is unreadable or not a directory; the caller then gets
		// null after a toast.
		if (files == null) {
			Toast.makeText(activity, String.format(activity.getString(R.string.file_cannotopen), path), Toast.LENGTH_SHORT).show();
			return null;
		}

		ArrayList elements = new ArrayList();
		for (int i = 0; i < files.length; i++) {
			File entry = files[i];
			FileItem fe = new FileItem();
			fe.name = entry.getName();
			fe.isDirectory = entry.isDirectory();
			fe.path = entry.getPath();
			fe.size = entry.length();
			String name = fe.name.toLowerCase();
			// Keeps all directories but only files ending in .xqf or .pgn, in any letter case.
			if (fe.isDirectory || name.endsWith(".xqf") || name.endsWith(".pgn"))
				elements.add(fe);
		}
		Collections.sort(elements, new FileComparator());

		return elements;
	}  
}
