package unnamed;

/**
 * .pak 资源表中的一项: 30个字符的名称, 数据偏移量和长度.
 */
public class TableEntry {
	private char name[] = new char[30];
	private long offset;
	private long size;

	/**
	 * Bytes of one entry in the table: 30 chars of 2 bytes, then two longs.
	 */
	public static int entrySize() {
		return 30 * 2 + 8 + 8;
	}

	public char[] getName() {
		return name;
	}

	public void setName(char[] name) {
		this.name = name;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
