// Plain stand-in for an internal InMobi SDK class (no public name): a media player owner.
package com.inmobi.media;

public class p9_2 extends o9_2 {
}
