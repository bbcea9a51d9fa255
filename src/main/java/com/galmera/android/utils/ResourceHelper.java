/*
 * Turns a dotted reference such as "R.id.title" into the matching resource id in the app's own
 * package.
 */
package com.galmera.android.utils;

import android.content.Context;

public final class ResourceHelper {
	private ResourceHelper() {
	}

	public static int getId(Context context, String idStr) {
		int id = 0;
		if (idStr != null) {
			// With limit 3, "R.id.title" gives type "id" and name "title", and extra dots stay in
			// the name; null input, fewer than three parts, or an unknown name all give 0.
			String[] ss = idStr.split("\\.", 3);
			if (ss.length == 3) {
				id = context.getResources().getIdentifier(ss[2], ss[1],
						context.getPackageName());
			}
		}
		return id;
	}
}
