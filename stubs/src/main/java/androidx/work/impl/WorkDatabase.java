// Plain stand-in for WorkManager's WorkDatabase (not on Maven Central): it holds no work.
package androidx.work.impl;

public class WorkDatabase {
    public WorkSpecDao workSpecDao() {
        return new WorkSpecDao();
    }

    public static class WorkSpecDao {
        public WorkInfoPojo getWorkStatusPojoForId(String id) {
            return null;
        }
    }

    public static class WorkInfoPojo {
        public Object toWorkInfo() {
            return null;
        }
    }
}
