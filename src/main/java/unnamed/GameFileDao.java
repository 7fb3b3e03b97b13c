/*
 * Reads and updates the game database through a fresh DatabaseHelper in each call: every method
 * opens it, runs its statements and closes it before returning, so no connection is kept between
 * calls. listFiles and loadGame turn FILE_TREE, FILE_CONTENT, MOVE_INFO and MOVE_NOTE rows into
 * FileInfo and Game objects. deleteGame and the mark methods change rows, and syncFiles copies
 * read and solved flags from *.pgn_ marker files into FILE_TREE.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GameFileDao {
	public GameFileDao() {
	}

	/**
	 * Returns the children of parentId as FileInfo objects in FILE_NAME order, or an empty list
	 * when none match.
	 */
	public static ArrayList listFiles(Context context, int parentId) {
		DatabaseHelper dbhelper = new DatabaseHelper(context);
		dbhelper.open();
		ArrayList fileTrees = new ArrayList();
		String sql = "select FILE_ID,FILE_NAME,FILE_TYPE,IS_READ,IS_SUCCESS,PARENT_ID from FILE_TREE where "
				+ "PARENT_ID='" + parentId + "'" + " ORDER BY FILE_NAME";
		Cursor cursor = dbhelper.db.rawQuery(sql, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				FileInfo fileTree = new FileInfo();
				fileTree.fileId = (cursor.getInt(cursor.getColumnIndex("FILE_ID")));
				fileTree.fileName = (cursor.getString(cursor.getColumnIndex("FILE_NAME")));
				fileTree.fileType = (cursor.getInt(cursor.getColumnIndex("FILE_TYPE")));
				fileTree.isRead = (cursor.getInt(cursor.getColumnIndex("IS_READ")));
				fileTree.isSuccess = (cursor.getInt(cursor.getColumnIndex("IS_SUCCESS")));
				fileTree.parentId = (cursor.getInt(cursor.getColumnIndex("PARENT_ID")));
				fileTrees.add(fileTree);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		dbhelper.close();
		return fileTrees;
	}

	/**
	 * The header comes from FILE_CONTENT when a row exists; otherwise the Game keeps its defaults.
	 * Moves and notes are loaded only when isVersion1 is true and otherwise stay as empty
	 * collections.
	 */
	public static Game loadGame(Context context, int fileId, boolean isVersion1) {
		Game game = new Game("pgn");
		DatabaseHelper dbhelper = new DatabaseHelper(context);
		dbhelper.open();
		String sql = "select FILE_ID,EVENT,RESULT,FEN from FILE_CONTENT where "
				+ "FILE_ID='" + fileId + "'";
		Cursor cursor = dbhelper.db.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				game.setFileId(cursor.getInt(cursor.getColumnIndex("FILE_ID")));
				game.setEvent(cursor.getString(cursor.getColumnIndex("EVENT")));
				game.setResult(cursor.getInt(cursor.getColumnIndex("RESULT")));
				game.setFen(cursor.getString(cursor.getColumnIndex("FEN")));

				// The FEN column holds hex text and is decoded here; a null column reaches
				// hexDecode as "" through getFen and stays "", so getBoard later falls back to its
				// own default.
				game.setFen(HashUtil.hexDecode(game.getFen()));
			}
			cursor.close();
		}
		if (isVersion1) {
			sql = "select FILE_ID,MOVE_TIME,MOVE_WINFO,MOVE_BINFO from MOVE_INFO where "
					+ "FILE_ID='" + fileId + "' order by MOVE_TIME";
			cursor = dbhelper.db.rawQuery(sql, null);
			if (cursor != null) {
				List<String[]> moves = new ArrayList<String[]>();
				if (cursor.moveToFirst()) {
					do {
						// Each row becomes a pair of two strings, ordered by MOVE_TIME, in the
						// shape Game.toString reads.
						String[] move = new String[] {
								cursor.getString(cursor.getColumnIndex("MOVE_WINFO")),
								cursor.getString(cursor.getColumnIndex("MOVE_BINFO")) };
						moves.add(move);
					} while (cursor.moveToNext());
				}
				cursor.close();
				game.setMoves(moves);
			}
			sql = "select MOVE_TIME,MOVE_NOTE from MOVE_NOTE where " + "FILE_ID='"
					+ fileId + "'";
			cursor = dbhelper.db.rawQuery(sql, null);
			if (cursor != null) {
				// Keys are Integer MOVE_TIME values, as the viewer and Game.toString look them up.
				Map dataMap = new HashMap<Integer, String>();
				if (cursor.moveToFirst()) {
					do {
						dataMap.put(
								cursor.getInt(cursor.getColumnIndex("MOVE_TIME")),
								cursor.getString(cursor.getColumnIndex("MOVE_NOTE")));
					} while (cursor.moveToNext());
				}
				cursor.close();
				game.setComments(dataMap);
			}
		}
		dbhelper.close();
		return game;
	}

	/**
	 * For a folder (type 0), the rows of its direct children in MOVE_INFO, MOVE_NOTE and
	 * FILE_CONTENT go first, then the children's FILE_TREE rows, then the folder row. The
	 * subselects find the children in FILE_TREE, so that table has to be cleared last; clearing it
	 * first would leave the other rows behind.
	 */
	public static void deleteGame(Context context, FileInfo fileInfo) {
		DatabaseHelper dbhelper = new DatabaseHelper(context);
		dbhelper.open();
		if (fileInfo.fileType == 0) {
			dbhelper.db.execSQL("DELETE FROM MOVE_INFO WHERE FILE_ID IN(SELECT FILE_ID FROM FILE_TREE WHERE PARENT_ID='" + fileInfo.fileId + "');");
			dbhelper.db.execSQL("DELETE FROM MOVE_NOTE WHERE FILE_ID IN(SELECT FILE_ID FROM FILE_TREE WHERE PARENT_ID='" + fileInfo.fileId + "');");
			dbhelper.db.execSQL("DELETE FROM FILE_CONTENT WHERE FILE_ID IN(SELECT FILE_ID FROM FILE_TREE WHERE PARENT_ID='" + fileInfo.fileId + "');");
			dbhelper.db.execSQL("DELETE FROM FILE_TREE WHERE FILE_ID IN(SELECT FILE_ID FROM FILE_TREE WHERE PARENT_ID='" + fileInfo.fileId + "');");
			dbhelper.db.execSQL("DELETE FROM FILE_TREE WHERE FILE_ID='" + fileInfo.fileId + "';");
		} else {
			dbhelper.db.execSQL("DELETE FROM MOVE_INFO WHERE FILE_ID='" + fileInfo.fileId + "';");
			dbhelper.db.execSQL("DELETE FROM MOVE_NOTE WHERE FILE_ID='" + fileInfo.fileId + "';");
			dbhelper.db.execSQL("DELETE FROM FILE_CONTENT WHERE FILE_ID='" + fileInfo.fileId + "';");
			dbhelper.db.execSQL("DELETE FROM FILE_TREE WHERE FILE_ID='" + fileInfo.fileId + "';");
		}
		dbhelper.close();
	}

	/**
	 * Sets IS_SUCCESS to 1 on one FILE_TREE row, with the id bound as a parameter; an unknown id
	 * changes nothing.
	 */
	public static void markSuccess(Context context, int fileId) {
		DatabaseHelper dbhelper = new DatabaseHelper(context);
		dbhelper.open();
		ContentValues values = new ContentValues();
		values.put("IS_SUCCESS", "1");
		dbhelper.db.update("FILE_TREE", values, " FILE_ID=?", new String[] { String
				.valueOf(fileId) });
		dbhelper.close();
	}

	public static void markRead(Context context, int fileId) {
		DatabaseHelper dbhelper = new DatabaseHelper(context);
		dbhelper.open();
		ContentValues values = new ContentValues();
		values.put("IS_READ", "1");
		dbhelper.db.update("FILE_TREE", values, " FILE_ID=?", new String[] { String
				.valueOf(fileId) });
		dbhelper.close();
	}

	/**
	 * For each marker under the app's files directory, this finds the folder row named folderName
	 * whose PARENT_ID equals the category code 1, 2 or 3. It then flags the entry named fileName
	 * inside that folder: IS_SUCCESS for types 1 and 3, IS_READ for type 2. Example:
	 * files/观棋/set/g.pgn_ sets IS_READ on row g under the folder "set" whose parent is 2. Markers
	 * of type 0 update nothing.
	 */
	public void syncFiles(Context context) {
		ArrayList fileTrees = new ArrayList();
		FileInfo.scanDirectory(fileTrees, context.getApplicationContext()
				.getFilesDir().getAbsolutePath());
		if (fileTrees.size() > 0) {
			DatabaseHelper dbhelper = new DatabaseHelper(context);
			dbhelper.open();
			for (Iterator iterator = fileTrees.iterator(); iterator.hasNext();) {
				FileInfo fileTree = (FileInfo) iterator.next();
				String sql = "select FILE_ID from FILE_TREE where "
						+ "FILE_TYPE=0 and FILE_NAME=? and PARENT_ID=?";
				Cursor cursor = dbhelper.db.rawQuery(sql, new String[] {
						fileTree.folderName, String.valueOf(fileTree.fileType) });
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						int fileId = cursor.getInt(cursor
								.getColumnIndex("FILE_ID"));
						if (fileTree.fileType == 1 || fileTree.fileType == 3) {
							ContentValues values = new ContentValues();
							values.put("IS_SUCCESS", "1");
							dbhelper.db.update("FILE_TREE", values,
									" FILE_NAME=? AND PARENT_ID=?",
									new String[] { fileTree.fileName,
											String.valueOf(fileId) });
						} else if (fileTree.fileType == 2) {
							ContentValues values = new ContentValues();
							values.put("IS_READ", "1");
							dbhelper.db.update("FILE_TREE", values,
									" FILE_NAME=? AND PARENT_ID=?",
									new String[] { fileTree.fileName,
											String.valueOf(fileId) });
						}
					}
					cursor.close();
				}
			}
			dbhelper.close();
		}
		File dir = new File(context
				.getApplicationContext().getFilesDir().getAbsolutePath());
		dir.deleteOnExit();
	}

}
