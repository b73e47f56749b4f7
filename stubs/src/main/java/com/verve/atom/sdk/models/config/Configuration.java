// Plain stand-in for the Verve Atom SDK's configuration.
package com.verve.atom.sdk.models.config;

public class Configuration {
}
