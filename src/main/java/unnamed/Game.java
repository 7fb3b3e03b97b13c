/*
 * Holds one game record: header fields, the move list as rows of two strings, notes keyed by
 * Integer half-move number, extra MoveInfo entries, and a position given either as a FEN string or
 * as a board grid. Most string getters turn null into an empty string, while getSource,
 * getAnnotator, getOpening and getRemark return the stored value unchanged. toString renders the
 * game as bracketed header lines followed by numbered move rows with their notes in braces.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Game {

	private int fileId;

	private String gameName;
	private String event;
	private String site;
	private String round;
	private String redPlayer;
	private String blackPlayer;
	private int result;
	private String fen;
	private String date;
	private int moveCount;
	private String remark;
	private String plyCount;
	private String source;//对局来源
	private String annotator;
	private String opening;
	
	/**
	 * These start empty, so getMoves, getMoveInfos and getComments return a usable collection
	 * until a setter replaces them.
	 */
	private List moves = new ArrayList();
	private List moveInfos = new ArrayList();
	private int[][] board;
	private Map comments = new HashMap();

	private String type;

	public Game(String type) {
		this.type = type;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public void setMoves(List moves) {
		this.moves = moves;
	}

	public void setComments(Map comments) {
		this.comments = comments;
	}

	public void setBoard(int[][] board) {
		this.board = board;
	}
	
	/**
	 * When no FEN is set, one is derived and kept in fen: from the board grid through a
	 * FenBoardConverter if setBoard was called, otherwise START_FEN. Because the derived FEN is
	 * stored, a later setBoard does not change what this returns unless fen is set back to null or
	 * empty.
	 */
	public int[][] getBoard(){
		FenBoardConverter fb=new FenBoardConverter(null);
		if(this.getFen().equals("")){
			if(this.board!=null){
				Board b=new Board(0,0);
				fb.setBoard(b);
				fb.setGrid(board);
				this.fen=fb.toFen();
			}else{
				this.fen=FenBoardConverter.START_FEN;
			}
		}
		return fb.parseFen(this.fen);
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	/**
	 * Reads the second space-separated part of the FEN: "w" gives false, and anything else, or an
	 * empty FEN, gives true. A non-empty FEN needs at least one space, or the index lookup throws.
	 */
	public boolean isBlackToMove(){
		if(this.getFen().equals("")||!this.getFen().split(" ")[1].equals("w")){
			return true;
		}else{
			return false;
		}
		
	}
	public String getGameName() {
		if (this.gameName == null) {
			return "";
		} else {
			return this.gameName;
		}
	}

	public void setMoveCount(int moveCount) {
		this.moveCount = moveCount;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getEvent() {
		if (this.event == null) {
			return "";
		} else {
			return this.event;
		}
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSite() {
		if (this.site == null) {
			return "";
		} else {
			return this.site;
		}
	}

	public void setRound(String round) {
		this.round = round;
	}

	public String getDate() {
		if (this.date == null) {
			return "";
		} else {
			return this.date;
		}
	}

	public void setRedPlayer(String redPlayer) {
		this.redPlayer = redPlayer;
	}

	public String getRound() {
		if (this.round == null) {
			return "";
		} else {
			return this.round;
		}
	}

	public void setBlackPlayer(String blackPlayer) {
		this.blackPlayer = blackPlayer;
	}

	public String getRedPlayer() {
		if (this.redPlayer == null) {
			return "";
		} else {
			return this.redPlayer;
		}
	}

	public void setFen(String fen) {
		this.fen = fen;
	}

	public String getBlackPlayer() {
		if (this.blackPlayer == null) {
			return "";
		} else {
			return this.blackPlayer;
		}
	}

	public void setPlyCount(String plyCount) {
		this.plyCount = plyCount;
	}

	public int getResult() {
		return result;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Result codes: 0 unknown, 1 red wins, 2 black wins, 3 draw; any other value gives an empty
	 * string.
	 */
	public String getResultText() {
		if (this.result == 0) {
			return "结果未知";
		} else if (this.result == 1) {
			return "红方胜";
		} else if (this.result == 2) {
			return "黑方胜";
		} else if (this.result == 3) {
			return "双方和棋";
		} else {
			return "";
		}
	}

	public void setAnnotator(String annotator) {
		this.annotator = annotator;
	}

	public List getMoves() {
		return moves;
	}

	public void setOpening(String opening) {
		this.opening = opening;
	}
	
	public List getMoveInfos() {
		return moveInfos;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getFen() {
		if (this.fen == null) {
			return "";
		} else {
			return this.fen;
		}
	}

	public String getPlyCount() {
		if (this.plyCount == null) {
			return "";
		} else {
			return this.plyCount;
		}
	}

	public Map getComments() {
		return comments;
	}

	public String getSource() {
		return source;
	}

	public String getAnnotator() {
		return annotator;
	}

	public String getOpening() {
		return opening;
	}

	public String getType() {
		if (this.type == null) {
			return "";
		} else {
			return type;
		}
	}
	
	public String getRemark(){
		return this.remark;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[Game \"" + this.getGameName() + "\"]\n");
		sb.append("[Event \"" + this.getEvent() + "\"]\n");
		sb.append("[Site \"" + this.getSite() + "\"]\n");
		sb.append("[Date \"" + this.getDate() + "\"]\n");
		sb.append("[Round \"" + this.getRound() + "\"]\n");
		sb.append("[Red \"" + this.getRedPlayer() + "\"]\n");
		sb.append("[Black \"" + this.getBlackPlayer() + "\"]\n");
		sb.append("[Result \"" + this.getResult() + "\"]\n");
		sb.append("[Fen \"" + this.getFen() + "\"]\n");
		sb.append("[PlyCount \"" + this.getPlyCount() + "\"]\n");
		// Row 1 looks up notes 0 and 1, and row 2 looks up 2 and 3. A note comes before the half
		// move of its number.
		int moveId = 0;
		// Example with row 1 = {"a","b"} and only note 1 present: it writes "1. a " plus spaces
		// and a line break, then "{text", then "}", then "1.      b" on its own line; with no
		// notes the row is simply "1. a b".
		int rowNum = 1;
		// 走法从下标1开始读取，注释按半回合编号
		while (rowNum < moves.size()) {
			String[] textArray = (String[]) moves.get(rowNum);
			String note = (String) comments.get(moveId);
			if (note != null) {
				sb.append("{" + note + "\n}\n");
			}
			sb.append(rowNum + ". " + textArray[0] + " ");
			moveId += 1;
			note = (String) comments.get(moveId);
			if (note != null) {

				sb.append("    \n");
				sb.append("{" + note + "\n}\n");
				sb.append(rowNum + ".      " + textArray[1] + "\n");
			} else {
				sb.append(textArray[1] + "\n");
			}
			rowNum++;
			moveId += 1;
		}
		// MoveInfo entries follow the move rows and are printed with their own toString, each one
		// preceded by the note stored under the same index, if there is one.
		for (int i = 0; i < moveInfos.size(); i++) {
			// Notes are keyed by Integer index here too.
			if (comments.containsKey(i)) {
				sb.append(comments.get(i) + "\n");
			}
			sb.append(moveInfos.get(i) + "\n");
		}
		return sb.toString();
	}
}
