// Stand-in for Play asset delivery (com.google.android.play.core.assetpacks): asset packs are plain
// folders on disk, <app files dir>/assetpacks/<pack>/assets/<asset>; an asset found there is
// returned with its path, an absent one gives null.
package com.google.android.play.core.assetpacks;

import android.content.Context;

import java.io.File;

public class AssetPackManagerFactory {
    public static AssetPackManager getInstance(Context context) {
        return new AssetPackManager(new File(context.getFilesDir(), "assetpacks"));
    }
}
