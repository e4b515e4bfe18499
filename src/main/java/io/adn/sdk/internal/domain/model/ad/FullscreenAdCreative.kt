package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.common.utils.randomUUID

/**
 * Interface for fullscreen ad creative.
 */
internal interface FullscreenAdCreative {
    /**
     * Index of the creative.
     */
    val index: Int

    /**
     * ID of the creative.
     */
    val id: String?

    /**
     * Custom link.
     */
    val link: FullscreenAdLink

    val assetType: AssetType

    /**
     * Configuration for the fullscreen ad creative.
     */
    val config: FullscreenAdCreativeConfig

    /**
     * Get the local resource for the fullscreen ad creative.
     *
     * @return The local resource for the fullscreen ad creative.
     */
    fun localResource(): CreativeResource?

    /**
     * Data class representing a video creative.
     *
     * @property index The index of the creative.
     * @property id The ID of the creative.
     * @property url The URL of the creative.
     * @property isMute Whether the creative is muted.
     * @property link The custom link.
     * @property config The configuration for the fullscreen ad creative.
     * @property localMediaResource The local resource for the creative, if any.
     * @property tracking Tracking information for the creative.
     */
    data class Video(
        override val index: Int,
        override val id: String?,
        val url: String,
        val isMute: Boolean,
        override val link: FullscreenAdLink,
        override val config: FullScreenAdVideoCreativeConfig,
        var localMediaResource: CreativeResource.MediaFile? = null,
        val tracking: AdVideoTracking,
    ) : FullscreenAdCreative {
        override val assetType get() = AssetType.Video

        // Reads the mutable localMediaResource, so this is null until a media file is assigned. As
        // a constructor var of a data class, assigning it changes equals and hashCode, which
        // breaks lookups in hash-based collections already holding this value.
        override fun localResource(): CreativeResource? = localMediaResource
    }

    /**
     * Data class representing an image creative.
     *
     * @property index The index of the creative.
     * @property id The ID of the creative.
     * @property url The URL of the creative.
     * @property link The custom link.
     * @property config The configuration for the fullscreen ad creative.
     * @property localMediaResource The local resource for the creative, if any.
     */
    data class Image(
        override val index: Int,
        override val id: String?,
        val url: String,
        override val link: FullscreenAdLink,
        override val config: FullscreenAdCreativeConfig,
        var localMediaResource: CreativeResource.MediaFile? = null
    ) : FullscreenAdCreative {
        override val assetType get() = AssetType.Static

        /**
         * Same as Video: null until localMediaResource is set, and setting it changes this value's
         * equality and hash.
         */
        override fun localResource(): CreativeResource? = localMediaResource
    }

    /**
     * Data class representing an HTML creative.
     *
     * @property index The index of the creative.
     * @property id The ID of the creative.
     * @property content The content of the creative.
     * @property link The custom link.
     * @property config The configuration for the fullscreen ad HTML creative.
     * @property resourceId The resource ID of the creative, a random UUID by default.
     * @property localHtmlResource The local resource for the creative, if any.
     */
    data class Html(
        override val index: Int,
        override val id: String?,
        val content: String,
        override val link: FullscreenAdLink,
        override val config: FullScreenAdHtmlCreativeConfig,
        val resourceId: String = randomUUID(),
        var localHtmlResource: CreativeResource.Html? = null
    ) : FullscreenAdCreative {
        override val assetType get() = AssetType.Mraid

        /**
         * Returns null until localHtmlResource is assigned. Because resourceId defaults to a fresh
         * randomUUID() per construction, two Html values built from the same arguments are not
         * equal, while copy() keeps the existing resourceId.
         */
        override fun localResource(): CreativeResource? = localHtmlResource
    }
}
