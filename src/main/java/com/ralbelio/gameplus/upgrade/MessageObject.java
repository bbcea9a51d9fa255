/*
 * Mutable holder for two long values and a description string; the field comment marks arg1 as
 * progress.
 */
package com.ralbelio.gameplus.upgrade;

public class MessageObject {
	private long arg1;//进度
	private long agr2;
	private String strDesc;
	public long getArg1() {
		return arg1;
	}
	public void setArg1(long arg1) {
		this.arg1 = arg1;
	}
	public long getAgr2() {
		return agr2;
	}
	public void setAgr2(long agr2) {
		this.agr2 = agr2;
	}
	public String getStrDesc() {
		return strDesc;
	}
	public void setStrDesc(String strDesc) {
		this.strDesc = strDesc;
	}
}
