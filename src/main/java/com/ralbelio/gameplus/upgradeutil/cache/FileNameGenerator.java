/*
 * Maps a URI string to the file name under which it is cached.
 */
package com.ralbelio.gameplus.upgradeutil.cache;

public interface FileNameGenerator {
	public String generate(String imageUri);
}
