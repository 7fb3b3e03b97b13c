/*
 * Holds the fields of a .pak asset table header and reports a fixed header length of 38. The
 * signature and ID setters copy a fixed count of chars, and toString prints every field.
 */
package unnamed;

/**
 * Header fields of a .pak asset table.
 */
public class PakHeader {
	private char signature[] = new char[8]; // 文件签名,目前暂定八位[若有改动另行修改！]
	private float version = 0;                // 文件版本号
	private long tableCount = 0;            // 文件中Table的数量(即存在多少个局面)
	private byte passwordMode = 0;          //密码行为
	private byte password = 0;              // 密码
	private char fileId[] = new char[16];   // 文件唯一ID
	private long reserved = 0;              // 保留位

	public static int getHeaderLength() {
		return 38;
	}
	
	public byte getPassword() {
		return password;
	}

	public void setPassword(byte password) {
		this.password = password;
	}

	public void setVersion(float version) {
		this.version = version;
	}

	public void setTableCount(long tableCount) {
		this.tableCount = tableCount;
	}

	public void setFileId(char[] fileId) {
		// Copies exactly 16 chars: a longer array is cut short and a shorter one throws
		// ArrayIndexOutOfBoundsException.
		for(int i=0;i<16;i++){
			this.fileId[i] = fileId[i];
		}
	}

	public long getTableCount() {
		return tableCount;
	}

	public void setPasswordMode(byte passwordMode) {
		this.passwordMode = passwordMode;
	}

	public void setSignature(char[] signature) {
		// Copies exactly eight chars, with the same bounds behaviour as setFileId.
		for(int i=0;i<8;i++){
			this.signature[i] = signature[i];
		}
	}

	public void setReserved(long reserved) {
		this.reserved = reserved;
	}

	public byte getPasswordMode() {
		return passwordMode;
	}

	public String toString() {
		
		// Trim strips padding spaces and control chars at either end of the char arrays, which
		// includes the zeros of unset slots.
		return "\t签名:"+new String(signature).trim()+"\t版本号:"+version+"\t文件table数量:"+tableCount+"\t密码行为:"+passwordMode+"\t密码:"+password+
				"\t文件唯一ID:"+new String(fileId).trim()+"\t保留位:"+reserved;
	}
}
