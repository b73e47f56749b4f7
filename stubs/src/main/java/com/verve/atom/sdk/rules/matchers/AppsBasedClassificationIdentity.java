// Plain stand-in for the Verve Atom SDK's app-based classification identity.
package com.verve.atom.sdk.rules.matchers;

public class AppsBasedClassificationIdentity {
}
