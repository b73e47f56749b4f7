// Plain stand-in for InMobi's AdMetaInfo: no ad is ever loaded, so it carries nothing.
package com.inmobi.ads;

public class AdMetaInfo {
}
