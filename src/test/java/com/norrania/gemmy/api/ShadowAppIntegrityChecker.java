/*
 * A Robolectric shadow that replaces AppIntegrityChecker.isSignatureValid in every test listing it
 * in @Config(shadows), so the check always returns true there.
 */
package com.norrania.gemmy.api;

import android.content.Context;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import signature.AppIntegrityChecker;

/** Test-only: lets the tests of what lies behind the integrity check begin behind it. */
@Implements(AppIntegrityChecker.class)
public class ShadowAppIntegrityChecker {
    @Implementation
    protected static boolean isSignatureValid(Context context) {
        return true;
    }
}
