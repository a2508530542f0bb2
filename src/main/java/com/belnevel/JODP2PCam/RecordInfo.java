package com.belnevel.JODP2PCam;

/**
 * Holds a record file's path and display name, fixed at construction.
 */
public class RecordInfo {
	private String fileName;
	private String filePath;
	/**
	 * The path comes first and the name second, the reverse of the field order.
	 */
	public RecordInfo(String filePath, String fileName) {
		super();
		this.fileName = fileName;
		this.filePath = filePath;
	}
	/** 获取Filepath
	 * @return 返回 Filepath */
	public String GetfilePath() {
		return filePath;
	}
	/** 获取fileName
	 * @return 返回 fileName */
	public String GetfileName() {
		return fileName;
	}
	
}
