// Plain stand-in for the Verve Atom SDK's history record.
package com.verve.atom.sdk.database;

public class History {
}
