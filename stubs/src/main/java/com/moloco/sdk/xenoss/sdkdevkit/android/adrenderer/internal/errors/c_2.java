// Plain stand-in for an internal Moloco SDK class (no public name; an ad SDK).
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors;

public class c_2 {
}
