// Plain stand-in for an internal AppLovin SDK class (no public name; an ad SDK).
package com.applovin.impl;

public class f2_2 {
}
