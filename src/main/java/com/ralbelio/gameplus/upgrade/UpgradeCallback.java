/*
 * Callback contract for the upgrade flow, covering download start, progress, finish and cancel,
 * errors, MD5 checking, a replacement file path, and whether upgrade info was found.
 */
package com.ralbelio.gameplus.upgrade;

public interface UpgradeCallback
{
	public void onDownloadStart();
	public void onDownloadChange(long percent,long datasize); //percent 0-100.  datasize 数据总大小
	public void onDownloadFinish(boolean bResult,String strFilePath);
	public void onDownloadCancel();
	public void onError(String strErrorDesc);
	
	public void onMD5CheckStart();
	public void onMD5CheckFinish(boolean bRet,String strMD5);
	
	
	public void onResetDownload(String strFilePath); //strFilePath 是一个新的文件路径。客户端要接收并使用这个新的文件路径，否则安装包校验时，始终校验不过
	
	
	public void onUpgradeInfoResult(int bHasUpgradeInfo,String strReason); //bHasUpgradeInfo: -1 有错误信息发生，0 无更新信息，1 有更新信息(需要更新)
}
