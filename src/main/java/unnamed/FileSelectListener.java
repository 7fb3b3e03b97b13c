/*
 * Handles a choice in the file dialog. The selected file is parsed by its extension into a Game,
 * which is stored on the activity's app. The dialog index then picks the action: 0 opens the
 * viewer, 1 starts play in game mode 1, and 2 shows the game's remark. An XQF file that the parser
 * rejects ends the flow with a notice, so none of these actions run.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import jw.game.chess.activity.FileBrowerActivity;
import jw.game.chess.activity.GameActivity;
import jw.game.chess.activity.PgnViewActivity;

public class FileSelectListener implements DialogInterface.OnClickListener{

	private int mode;
	final FileBrowerActivity activity;
	
	public FileSelectListener(FileBrowerActivity activity, int mode) {
		this.activity = activity;
		this.mode = mode;
	}

	public void setMode(int mode){
		this.mode = mode;
	}
	
	/**
	 * Which is the index of the chosen dialog item; it becomes the mode and drives the branch
	 * below.
	 */
	public void onClick(DialogInterface dialog, int which) {
		setMode(which);
		dialog.dismiss();

		// The extension is compared in lower case, so .PGN also matches; a file with neither
		// extension keeps whatever game the app already holds.
		if (FileBrowerActivity.getSelectedEntry(activity).path.toLowerCase().endsWith(".pgn")) {
			PgnParser parser = new PgnParser();
			Game game = parser.parse(FileBrowerActivity.getSelectedEntry(activity).path);
			 activity.app.setCurrentGame(game);
		}else if(FileBrowerActivity.getSelectedEntry(activity).path.toLowerCase().endsWith(".xqf")){
			XqfParser parser = new XqfParser();
			Game game = parser.parse(FileBrowerActivity.getSelectedEntry(activity).path);
			if (game!=null) {
				activity.app.setCurrentGame(game);
			}else {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("提示信息").setMessage("暂不支持读取该版本[XQF]格式的棋谱文件！")
				.setNegativeButton("继续",new DismissClickListener(this)).show();
				// Returning here skips setGameName, so the app's name and game stay as they were.
				return;
			} 
		}
		activity.app.setGameName(FileBrowerActivity.getSelectedEntry(activity).name);

		Intent intent = new Intent();
		if (mode == 0) {
			intent.setClass(activity, PgnViewActivity.class);
	        activity.startActivityForResult(intent, 0);
			return;
		}else if(mode == 1){
			activity.app.setGameMode(1);
			intent.setClass(activity, GameActivity.class);
	        activity.startActivityForResult(intent,0);
	        return;
		}else if(mode == 2){
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("棋谱信息").setMessage(activity.app.getCurrentGame().getRemark())
			.setNegativeButton("继续",new DismissClickListener(this)).show();
			return;
		}
		// Any other index only parses the file and records its name.
		return;
	}
}
