/*
 * Returns an empty string for every message id.
 */
package com.galmera.android.utils.environment;

public class LocalMessage {

	public static String getMessage(int id){
		return "";
	}
}
