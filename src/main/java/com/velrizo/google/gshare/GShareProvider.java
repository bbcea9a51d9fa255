/*
 * Subclasses FileProvider without changes, so it behaves exactly like FileProvider.
 */
package com.velrizo.google.gshare;

import androidx.core.content.FileProvider;

public class GShareProvider extends FileProvider {
}
