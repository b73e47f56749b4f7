// Plain stand-in for Glide's asset loader that R8 moved into this package (no public name): keeps its manager and fetcher source.
package loader;

import android.content.res.AssetManager;

public class AssetLoader implements DataLoader {
    public final AssetManager manager;
    public final AssetFetcherSource source;

    public AssetLoader(AssetManager manager, AssetFetcherSource source) {
        this.manager = manager;
        this.source = source;
    }
}
