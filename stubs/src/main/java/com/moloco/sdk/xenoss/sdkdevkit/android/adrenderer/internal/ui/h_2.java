// Plain stand-in for an internal Moloco SDK class (no public name; an ad SDK).
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui;

public class h_2 {
}
