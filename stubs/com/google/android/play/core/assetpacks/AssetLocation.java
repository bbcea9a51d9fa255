// Stand-in for Play asset delivery: where an asset of a pack lies on disk (see AssetPackManagerFactory).
package com.google.android.play.core.assetpacks;

/**
 * No offset or size here, unlike Play's.
 */
public class AssetLocation {
    private final String path;

    AssetLocation(String path) {
        this.path = path;
    }

    public String path() {
        return path;
    }
}
