/*
 * Copies the bundled qyt.db asset into the app's database directory the first time it runs, then
 * opens it with SQLite for callers that read the public db field. copyDatabaseFromAssets must have
 * created the file before open is useful, and open must come before any use of db or close. After
 * a fresh copy it runs GameFileDao.syncFiles, which needs the new file to exist.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DatabaseHelper {

	private Context context;
	private final int bufferSize = 400000;
	public static final String DB_DIR = "/data" + Environment.getDataDirectory().getAbsolutePath()
			+ "/jw.game.chess";
	public SQLiteDatabase db;

	public DatabaseHelper(Context context) {
		this.context = context;
	}

	private SQLiteDatabase openDatabase(String dbfile) {
		return SQLiteDatabase.openOrCreateDatabase(dbfile, null);
	}

	public boolean copyDatabaseFromAssets() {
		try {
			File file = new File(DB_DIR + "/qyt.db");
			// An existing file is left untouched and reported with false, so this method does not
			// overwrite an existing database.
			if(file.exists()){
				return false;
			}
			try (InputStream raDB = context.getAssets().open("qyt.db");
					FileOutputStream fos = new FileOutputStream(DB_DIR + "/qyt.db")) {
				byte[] data = new byte[bufferSize];
				int readsize;
				// The asset is streamed in chunks of at most bufferSize bytes until read reports
				// no more data.
				while ((readsize = raDB.read(data)) > 0) {
					fos.write(data, 0, readsize);
				}
			}
			new GameFileDao().syncFiles(context);
			return true;
		} catch (IOException e) {
			// A partial copy is removed, so the next start copies again.
			new File(DB_DIR + "/qyt.db").delete();
			return false;
		}
	}

	public void open() {
		db = openDatabase(DB_DIR + "/qyt.db");
	}

	public void close() {
		db.close();
	}

}
