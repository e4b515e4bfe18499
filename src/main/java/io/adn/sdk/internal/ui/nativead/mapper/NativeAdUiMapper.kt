/*
 * Converts domain native-ad data into UI-facing values: click events become ClickData records, and
 * image or video assets become their UI states. Each function is a stateless mapping from its
 * arguments, so callers can use them in any order.
 */
package io.adn.sdk.internal.ui.nativead.mapper

import io.adn.sdk.internal.domain.model.ad.ClickCoordinates
import io.adn.sdk.internal.domain.model.ad.ClickData
import io.adn.sdk.internal.domain.model.ad.FileResource
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.nativead.state.NativeAdImageUiState
import io.adn.sdk.internal.ui.nativead.state.NativeAdVideoUiState
import io.adn.sdk.publisher.AdnClickElement

/**
 * Only the click element, the optional position and the two flags are carried over. Creative id,
 * media type and label are left null here.
 */
internal fun mapToClickTrackingData(
    element: AdnClickElement,
    clickPosition: ClickPosition? = null,
    isAutomatic: Boolean = false,
    isExternalRedirection: Boolean = false
): ClickData =
    ClickData(
        creativeId = null,
        mediaType = null,
        isAutomatic = isAutomatic,
        clickElement = element,
        clickCoordinates = clickPosition?.let { ClickCoordinates(it.x, it.y) },
        isExternalRedirection = isExternalRedirection,
        clickLable = null
    )


internal fun mapToNativeAdImageUiState(asset: NativeAdAsset.Media.Image): NativeAdImageUiState {
    return NativeAdImageUiState(
        uuid = asset.uuid,
        filePath = asset.resource.filePath,
    )
}

/**
 * A local resource gives a filePath and no videoUrl, while a streaming resource gives the asset
 * url and no filePath, so exactly one playback source is set. New video states start muted and
 * flagged to play.
 */
internal fun mapToNativeAdVideoUiState(asset: NativeAdAsset.Media.Video): NativeAdVideoUiState {
    return NativeAdVideoUiState(
        uuid = asset.uuid,
        filePath = when (val resource = asset.resource) {
            is FileResource.Local -> resource.filePath
            is FileResource.Streaming -> null
        },
        // Streaming resources play from the asset's own URL
        videoUrl = when (asset.resource) {
            is FileResource.Local -> null
            is FileResource.Streaming -> asset.url
        },
        shouldPlay = true,
        isMuted = true
    )
}
