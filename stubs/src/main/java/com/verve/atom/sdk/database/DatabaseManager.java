// Plain stand-in for the Verve Atom SDK's database manager: nothing is stored.
package com.verve.atom.sdk.database;

import com.verve.atom.sdk.utils.fi.AtomConsumer;
import java.util.List;

public class DatabaseManager {
    public static void q(DatabaseManager manager, String table, List<?> rows, AtomConsumer<?> callback) {}
}
