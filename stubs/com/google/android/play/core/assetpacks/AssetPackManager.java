// Stand-in for Play asset delivery: looks an asset up in <root>/<pack>/assets/ (see AssetPackManagerFactory).
package com.google.android.play.core.assetpacks;

import java.io.File;

/**
 * Only looks assets up; Play's manager also fetches and removes packs.
 */
public class AssetPackManager {
    private final File root;

    AssetPackManager(File root) {
        this.root = root;
    }

    /** The asset's location in the pack's folder; null when the pack or the asset is absent. */
    public AssetLocation getAssetLocation(String packName, String assetPath) {
        File asset = new File(new File(new File(root, packName), "assets"), assetPath);
        return asset.isFile() ? new AssetLocation(asset.getAbsolutePath()) : null;
    }
}
