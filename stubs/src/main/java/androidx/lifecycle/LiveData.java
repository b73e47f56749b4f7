// Stand-in for androidx.lifecycle.LiveData: holds a value and tells its observers when it is set.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public abstract class LiveData<T> {
    public interface Observer<T> {
        void onChanged(T value);
    }

    private T value;
    private final List<Observer<? super T>> observers = new ArrayList<>();

    public T getValue() {
        return value;
    }

    protected void setValue(T value) {
        this.value = value;
        for (Observer<? super T> observer : new ArrayList<>(observers)) {
            observer.onChanged(value);
        }
    }

    public void observeForever(Observer<? super T> observer) {
        // Unlike androidx, a value that is already set is not sent at once.
        observers.add(observer);
    }
}
