// Plain stand-in for the Verve Atom SDK's entry point: a fetched history is not handled.
package com.verve.atom.sdk;

import android.content.Context;
import com.verve.atom.sdk.database.History;
import com.verve.atom.sdk.models.config.Configuration;

public class Atom {
    public static void s(Configuration configuration, Context context, History history) {}
}
