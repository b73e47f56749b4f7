// Stand-in for androidx.work.WorkRequest (an AAR, not served): the worker class and its input.
package androidx.work;

import java.util.UUID;

public abstract class WorkRequest {
    public final UUID id = UUID.randomUUID();
    final Class<? extends ListenableWorker> workerClass;
    final Data inputData;
    final Constraints constraints;

    WorkRequest(Class<? extends ListenableWorker> workerClass, Data inputData, Constraints constraints) {
        this.workerClass = workerClass;
        this.inputData = inputData;
        this.constraints = constraints;
    }

    public UUID getId() {
        return id;
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B, W>, W extends WorkRequest> {
        final Class<? extends ListenableWorker> workerClass;
        Data inputData = Data.EMPTY;
        Constraints constraints = Constraints.NONE;

        Builder(Class<? extends ListenableWorker> workerClass) {
            this.workerClass = workerClass;
        }

        public B setInputData(Data inputData) {
            this.inputData = inputData;
            return (B) this;
        }

        public B setConstraints(Constraints constraints) {
            this.constraints = constraints;
            return (B) this;
        }

        /**
         * The tag is dropped in this stub; the library stores it so work can be found or cancelled
         * by tag.
         */
        public B addTag(String tag) {
            return (B) this;
        }

        public abstract W build();
    }
}
