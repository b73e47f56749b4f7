// Plain stand-in for CameraX's MappingRedirectableLiveData (not on Maven Central): a LiveData with its mapping function.
package androidx.camera.core.impl.utils;

import androidx.lifecycle.MediatorLiveData;

public class MappingRedirectableLiveData<T> extends MediatorLiveData<T> {
    public Mapping n;

    public interface Mapping {
        Object apply_2(Object value);
    }
}
