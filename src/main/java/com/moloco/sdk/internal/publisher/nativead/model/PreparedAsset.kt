/*
 * Wraps a raw asset once it is prepared, attaching a Uri for images or a parsed VastAd for videos,
 * and copying the string for data and titles. Each subclass constructor accepts only its matching
 * Asset kind.
 */
package com.moloco.sdk.internal.publisher.nativead.model

import android.net.Uri

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.VastAd

internal sealed class PreparedAsset(val asset: NativeAdAssets.Asset) {
    /**
     * Copied at construction; Asset's fields are vals, so these stay equal to the wrapped asset's
     * values.
     */
    val id = asset.id
    val required = asset.required

    class PreparedData(dataAsset: NativeAdAssets.Asset.DataAsset) : PreparedAsset(dataAsset) {
        val value: String = dataAsset.value
    }

    class PreparedImage(imageAsset: NativeAdAssets.Asset.ImageAsset, val uri: Uri) : PreparedAsset(imageAsset)

    class PreparedTitle(titleAsset: NativeAdAssets.Asset.TitleAsset) : PreparedAsset(titleAsset) {
        val text: String = titleAsset.text
    }

    class PreparedVideo(videoAsset: NativeAdAssets.Asset.VideoAsset, val vast: VastAd) : PreparedAsset(videoAsset)
}
