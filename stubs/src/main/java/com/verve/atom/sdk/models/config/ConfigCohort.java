// Plain stand-in for the Verve Atom SDK's config cohort: cohort results are not handled.
package com.verve.atom.sdk.models.config;

import com.verve.atom.sdk.rules.matchers.AppsBasedClassificationIdentity;
import com.verve.atom.sdk.utils.fi.AtomConsumer;

public class ConfigCohort {
    public static void a(AtomConsumer<Boolean> consumer, AppsBasedClassificationIdentity identity, Boolean value) {}

    public static void b(ConfigCohort cohort, AtomConsumer<Boolean> consumer, Boolean value) {}
}
