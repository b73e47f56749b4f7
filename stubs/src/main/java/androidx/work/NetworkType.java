// Stand-in for androidx.work.NetworkType (an AAR, not served).
package androidx.work;

public enum NetworkType {
    NOT_REQUIRED, CONNECTED, UNMETERED
}
