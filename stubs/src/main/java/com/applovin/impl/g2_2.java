// Plain stand-in for an internal AppLovin SDK class (no public name; an ad SDK): a task result is not handled.
package com.applovin.impl;

import org.json.JSONObject;

public class g2_2 {
    public static void a(g2_2 target, String id, f2_2 task, JSONObject json) {}
}
