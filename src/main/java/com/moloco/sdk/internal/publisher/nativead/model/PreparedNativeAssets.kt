/*
 * Collects the result of preparing a native ad's assets: one map per kind, each keyed by asset id,
 * plus failed assets paired with their RendererError. Each getter reads one map and returns null
 * when the id is missing or belongs to another kind.
 */
package com.moloco.sdk.internal.publisher.nativead.model

import android.net.Uri

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.RendererError
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.VastAd

internal data class PreparedNativeAssets(
    val data: Map<Int, PreparedAsset.PreparedData>,
    val images: Map<Int, PreparedAsset.PreparedImage>,
    val titles: Map<Int, PreparedAsset.PreparedTitle>,
    val videos: Map<Int, PreparedAsset.PreparedVideo>,
    val failedAssets: List<Pair<NativeAdAssets.Asset, RendererError>>,
) {
    // All prepared assets of every kind, keyed by asset id
    val assetMap: Map<Int, PreparedAsset> by lazy {
        // On a duplicate id, plus keeps the later map's entry, so videos override titles, images
        // and data; computed once on first access.
        data.plus(images)
            .plus(titles)
            .plus(videos)
    }

    fun getImageUri(assetId: Int): Uri? = images[assetId]?.uri

    fun getTitleText(assetId: Int): String? = titles[assetId]?.text

    fun getVideo(assetId: Int): VastAd? = videos[assetId]?.vast

    fun getDataValue(assetId: Int): String? = data[assetId]?.value
}
