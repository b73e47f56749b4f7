// Plain stand-in for an internal InMobi SDK class (no public name): the media player's owner.
package com.inmobi.media;

public class o9_2 {
}
