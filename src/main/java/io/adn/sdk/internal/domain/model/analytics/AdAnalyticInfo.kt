/*
 * Holds mutable, nullable analytics values for one ad placement: load and show start times, the
 * loaded ad, a load error, and its asset's state, error, auto-transition flag and click point.
 */
package io.adn.sdk.internal.domain.model.analytics

import io.adn.sdk.internal.domain.model.ad.AdData
import io.adn.sdk.internal.domain.model.ad.AssetType
import io.adn.sdk.internal.domain.model.ui.ClickCoordinate
import io.adn.sdk.internal.domain.model.ui.LoadingState
import io.adn.sdk.publisher.AdnAdPlacement

internal class AdAnalyticInfo(
    val placement: AdnAdPlacement
) {
    var loadStartTime: Long? = null
    var showStartTime: Long? = null
    var ad: AdData? = null

    var loadError: String? = null

    var asset: AssetType? = null
    var assetAutoTransition: Boolean? = null
    var assetState: LoadingState? = null
    var assetError: String? = null
    var assetClickCoordinate: ClickCoordinate? = null

    /**
     * Sets all nine vars back to null but keeps placement, which is a val, so the instance can be
     * filled again for the same placement.
     */
    fun clear() {
        ad = null
        loadStartTime = null
        showStartTime = null

        loadError = null

        asset = null
        assetError = null
        assetAutoTransition = null
        assetState = null
        assetClickCoordinate = null
    }

}
