// Plain stand-in for an internal AppLovin SDK class (no public name; an ad SDK): no image is loaded into the view.
package com.applovin.impl.sdk.utils;

import android.net.Uri;
import android.widget.ImageView;
import com.applovin.impl.sdk.l_2;

public final class ImageViewUtils {
    public static void c(String url, l_2 sdk, ImageView imageView, Uri uri) {}
}
