/*
 * Holds the fields of one update answer and the byte counts of the matching download, each written
 * and read only through its setters and getters. It does no checking, and the meaning of each
 * number comes from the code that fills it.
 */
package com.ralbelio.gameplus.upgrade;

/**
 * The answer of the V1 update query and the progress of its download.
 */
public class UpgradeData {
	/**
	 * Boxed, so getRetCode returns null until setRetCode has been called, and unboxing it before
	 * then throws.
	 */
	private Integer retCode;
	private String retDesc;
	private int needUpdate;
	private int forceUpdate;
	private String lastVersion;
	private String downloadUrl;
	private String md5String;
	/**
	 * fileSize and downloadSize are plain longs that stay 0 until set.
	 */
	private long fileSize;
	private long downloadSize;

	public Integer getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public void setRetDesc(String retDesc) {
		this.retDesc = retDesc;
	}

	public int getNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(int needUpdate) {
		this.needUpdate = needUpdate;
	}

	public int getForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(int forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public String getLastVersion() {
		return lastVersion;
	}

	public void setLastVersion(String lastVersion) {
		this.lastVersion = lastVersion;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getMd5String() {
		return md5String;
	}

	public void setMd5String(String md5String) {
		this.md5String = md5String;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}
}
