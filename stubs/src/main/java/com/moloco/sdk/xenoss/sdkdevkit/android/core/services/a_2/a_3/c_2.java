// Plain stand-in for an internal Moloco SDK class (no public name; an ad SDK).
package com.moloco.sdk.xenoss.sdkdevkit.android.core.services.a_2.a_3;

public class c_2 {
}
