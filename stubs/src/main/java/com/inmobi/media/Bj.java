// Plain stand-in for an internal InMobi SDK class (no public name): a click on its native image does nothing.
package com.inmobi.media;

import android.view.View;
import com.inmobi.media.ads.network.inmobiJson.model.Image;

public class Bj {
    public static void a(Bj target, Image image, View view) {}
}
