// Plain stand-in for ExoPlayer's DefaultTrackSelector (not on Maven Central): no track is ever offered.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;
import java.util.Collections;
import java.util.List;

public class DefaultTrackSelector {
    public static class Parameters {
    }

    public abstract static class TrackInfo {
        public interface Factory<T extends TrackInfo> {
            List<T> create(int rendererIndex, TrackGroup trackGroup, int[] formatSupports);
        }
    }

    public static List<TrackInfo> b(Parameters parameters, int[] mixedMimeTypeSupports, int rendererIndex, TrackGroup group, int[] support) {
        return Collections.emptyList();
    }

    public static List<TrackInfo> e(Parameters parameters, String language, int rendererIndex, TrackGroup group, int[] support) {
        return Collections.emptyList();
    }
}
