package com.ralbelio.gameplus.upgradeutil.http.client.multipart.content;

import com.ralbelio.gameplus.upgradeutil.http.client.multipart.MultipartEntity;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One multipart part: a file name, a progress hook and a writeTo that streams the body.
 */
public interface ContentBody extends ContentDescriptor {

	/**
	 * Gets the filename.
	 *
	 * @return the file name
	 */
	public String getFilename();

	/**
	 * Sets the call back info.
	 *
	 * @param callBackInfo the new call back info
	 */
	public void setCallBackInfo(MultipartEntity.CallBackInfo callBackInfo);
	
	/**
	 * Write to.
	 *
	 * @param out the out
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void writeTo(OutputStream out) throws IOException;

}
