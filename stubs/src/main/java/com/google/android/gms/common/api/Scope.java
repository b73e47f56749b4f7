// Plain stand-in for com.google.android.gms.common.api.Scope: an OAuth scope name.
package com.google.android.gms.common.api;

public final class Scope {
    private final String uri;

    public Scope(String scopeUri) { this.uri = scopeUri; }

    public String getScopeUri() { return uri; }

    @Override
    public boolean equals(Object o) { return o instanceof Scope && ((Scope) o).uri.equals(uri); }

    @Override
    public int hashCode() { return uri.hashCode(); }

    @Override
    public String toString() { return uri; }
}
