/*
 * Holds a parsed native ad as plain immutable data: an optional ad id, a list of typed assets, an
 * optional click link, tracker URL strings, event trackers and an optional privacy URL. All asset
 * kinds share an id and required flag through a sealed base, so a `when` over Asset covers title,
 * image, data and video exhaustively. No values are checked or converted here.
 */
package com.moloco.sdk.internal.publisher.nativead.model

internal class NativeAdAssets(
    val adId: String?,
    val assets: List<Asset>,
    val link: Link?,
    val trackers: List<String>,
    val events: List<EventTracker>,
    val privacyUrl: String?
) {

    /**
     * Sealed so the four nested kinds are the only Asset types; id is the key PreparedNativeAssets
     * uses for its maps.
     */
    internal sealed class Asset(
        val id: Int,
        val required: Boolean
    ) {
        class TitleAsset(
            id: Int,
            required: Boolean,
            val text: String,
            val maxLength: Int?
        ) : Asset(id, required)

        class ImageAsset(
            id: Int,
            required: Boolean,
            val imageType: Int?,
            val url: String,
            val width: Int?,
            val height: Int?
        ) : Asset(id, required)

        class DataAsset(
            id: Int,
            required: Boolean,
            val type: Int?,
            val maxLength: Int?,
            val value: String
        ) : Asset(id, required)

        class VideoAsset(
            id: Int,
            required: Boolean,
            val vastTag: String
        ) : Asset(id, required)
    }

    internal class Link(
        val url: String,
        val clickTrackers: List<String>,
        val fallbackUrl: String?
    )

    /**
     * url may be null, and eventType and trackingMethod are raw ints that are never range-checked.
     */
    internal class EventTracker(
        val eventType: Int,
        val trackingMethod: Int,
        val url: String?
    )
}
