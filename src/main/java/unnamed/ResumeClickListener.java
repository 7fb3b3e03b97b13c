package unnamed;

import android.content.DialogInterface;

/** Closes the dialog and restores the previous paused state. */
class ResumeClickListener implements DialogInterface.OnClickListener {
	final ReplayBoardView owner;
	final boolean resume;
	
	ResumeClickListener(ReplayBoardView board, boolean opt) {
		this.owner = board;
		this.resume = opt;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int i) {
		dialog.dismiss();
		// Restores the paused value from when the dialog opened, so playback resumes only if it
		// was running.
		owner.paused = resume;
	}
}
