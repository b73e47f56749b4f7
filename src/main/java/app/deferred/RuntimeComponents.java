/*
 * Holds the collaborators the event-storing path reads: EventStoreTask.execute takes the store
 * from clockConfig and calls schedule on eventStore.
 */
package app.deferred;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import transport.TransportCore;

public final class RuntimeComponents {
    /**
     * Named after TransportCore's class name, so its output shares that logger's configuration.
     */
    public static final Logger LOGGER = Logger.getLogger(TransportCore.class.getName());
    public final Executor executor;
    public final scheduling.SchedulerConfig schedulerConfig;
    public final ChatViewState eventStore;
    /**
     * Despite its type name, execute casts this field to EventStore.
     */
    public final persistence.EventRepository clockConfig;
    public final guard.Guard workScheduler;

    public RuntimeComponents(Executor executor, scheduling.SchedulerConfig schedulerConfig, ChatViewState eventStore, persistence.EventRepository clockConfig, guard.Guard workScheduler) {
        this.executor = executor;
        this.schedulerConfig = schedulerConfig;
        this.eventStore = eventStore;
        this.clockConfig = clockConfig;
        this.workScheduler = workScheduler;
    }

}
