// Plain stand-in for androidx.concurrent's CallbackToFutureAdapter (not on Maven Central): a completer that keeps its result.
package androidx.concurrent.futures;

public final class CallbackToFutureAdapter {
    public static final class Completer<T> {
        public T value;
        public Throwable exception;

        /**
         * Always returns true and overwrites the value in this stub; the androidx completer
         * returns false once its future is already done.
         */
        public boolean set(T value) {
            this.value = value;
            return true;
        }

        public boolean setException(Throwable exception) {
            this.exception = exception;
            return true;
        }
    }
}
