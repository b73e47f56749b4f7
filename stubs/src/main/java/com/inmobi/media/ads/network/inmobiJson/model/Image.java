// Plain stand-in for an internal InMobi SDK model class (no public name): an ad image, never loaded here.
package com.inmobi.media.ads.network.inmobiJson.model;

public class Image {
}
