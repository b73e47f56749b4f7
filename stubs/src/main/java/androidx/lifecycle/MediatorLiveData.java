// Stand-in for androidx.lifecycle.MediatorLiveData: a LiveData whose value can be set from outside.
package androidx.lifecycle;

public class MediatorLiveData<T> extends LiveData<T> {
    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
