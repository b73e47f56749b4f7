// Stand-in for androidx.work.WorkerParameters: what a worker is started with (its id and tags).
package androidx.work;

import java.util.Set;
import java.util.UUID;

public final class WorkerParameters {
    private final UUID id;
    private final Set<String> tags;

    WorkerParameters(UUID id, Set<String> tags) {
        this.id = id;
        this.tags = tags;
    }

    public UUID getId() {
        return id;
    }

    public Set<String> getTags() {
        return tags;
    }
}
