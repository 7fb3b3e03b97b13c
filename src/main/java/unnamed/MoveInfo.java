/*
 * Holds one recorded step: a piece type, a kind code from the TYPE_ constants, an optional note,
 * and start and end board coordinates as integers.
 */
package unnamed;

public class MoveInfo {
	/**
	 * Kind codes for moveType: 0 move, 1 note, 2 result.
	 */
	public static int TYPE_MOVE = 0;
	public static int TYPE_NOTE = 1;
	public static int TYPE_RESULT = 2;
	
	private int pieceType;
	private String note;	//注释
	private int moveType;	//走法类型0：走子，1：注释
	
	public int getPieceType() {
		return pieceType;
	}

	public void setPieceType(int pieceType) {
		this.pieceType = pieceType;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getMoveType() {
		return moveType;
	}

	public void setMoveType(int moveType) {
		this.moveType = moveType;
	}

	private int startX;
	private int startY;
	private int endX;
	private int endY;
	
	
	public int getStartX() {
		return startX;
	}

	public void setStartX(int startX) {
		this.startX = startX;
	}

	public int getStartY() {
		return startY;
	}

	public void setStartY(int startY) {
		this.startY = startY;
	}

	public int getEndX() {
		return endX;
	}

	public void setEndX(int endX) {
		this.endX = endX;
	}

	public int getEndY() {
		return endY;
	}

	public void setEndY(int endY) {
		this.endY = endY;
	}

	public MoveInfo(){
	}
	
	/**
	 * Sets every field except note, which stays null until setNote is called.
	 */
	public MoveInfo(int pieceType,int moveType,int startX,int startY,int endX,int endY){
		this.pieceType = pieceType;
		this.moveType = moveType;
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
	}

	@Override
	public String toString() {
		return "MoveInfo [qiZitype=" + pieceType + ", moveType="
				+ moveType + ", startX=" + startX + ", startY=" + startY
				+ ", endX=" + endX + ", endY=" + endY + "]";
	}
}
