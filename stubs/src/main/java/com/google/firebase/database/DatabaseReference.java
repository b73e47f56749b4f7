// Stand-in for Firebase Realtime Database: a location in the in-memory tree. Reads and writes
// complete at once, so their tasks are already complete when returned.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.List;
import java.util.Map;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, Paths.join(path, pathString));
    }

    public String getKey() {
        List<String> keys = Paths.split(path);
        return keys.isEmpty() ? null : keys.get(keys.size() - 1);
    }

    public Task<DataSnapshot> get() {
        return Tasks.forResult(new DataSnapshot(this, database.read(path)));
    }

    public Task<Void> setValue(Object value) {
        try {
            database.write(path, value);
            return Tasks.forResult(null);
        } catch (DatabaseException e) {
            // Firebase throws this from setValue itself instead of failing the task.
            return Tasks.forException(e);
        }
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Each key may be a path below this location; the other children stay. */
    public Task<Void> updateChildren(Map<String, ?> update) {
        try {
            // Entries land one at a time, each notifying listeners, and a failure keeps earlier
            // ones, but Firebase applies the update atomically.
            for (Map.Entry<String, ?> e : update.entrySet()) database.write(Paths.join(path, e.getKey()), e.getValue());
            return Tasks.forResult(null);
        } catch (DatabaseException e) {
            return Tasks.forException(e);
        }
    }

    /** The listener gets the current value at once, then each change at or below this place. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener);
        listener.onDataChange(new DataSnapshot(this, database.read(path)));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(new DataSnapshot(this, database.read(path)));
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(listener);
    }

    @Override
    public String toString() {
        return "local-rtdb:/" + path;
    }
}
