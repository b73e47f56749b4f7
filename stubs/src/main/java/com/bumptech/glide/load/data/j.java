// Plain stand-in for an internal Glide asset fetcher (no public name): keeps its asset.
package com.bumptech.glide.load.data;

import android.content.res.AssetManager;

public class j implements d_2 {
    public final AssetManager manager;
    public final String assetPath;
    public final int kind;

    public j(AssetManager manager, String assetPath, int kind) {
        this.manager = manager;
        this.assetPath = assetPath;
        this.kind = kind;
    }
}
