// Plain stand-in for Glide's asset fetcher factory that R8 moved into this package (no public name).
package loader;

import android.content.res.AssetManager;

public interface AssetFetcherSource {
    com.bumptech.glide.load.data.d_2 createAssetFetcher(AssetManager manager, String assetPath);
}
