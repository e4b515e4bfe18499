package io.adn.sdk.internal.domain.utils

/**
 * Asset IDs identifying the assets of a native ad.
 */
internal object NativeAdAssetIds {
    /**
     * Keep each number unique and unchanged, since it identifies that asset.
     */
    const val TITLE = 1
    const val ICON = 2
    const val BODY = 3
    const val MAIN_IMAGE = 4
    const val MAIN_VIDEO = 5
    const val CTA = 6
    const val ADVERTISER = 7
    const val STAR_RATING = 8
    const val PRIVACY = 9
}
