// Plain stand-in for an internal InMobi SDK class (no public name): a response.
package com.inmobi.media;

public class Zg {
}
