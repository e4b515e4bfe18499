/*
 * Models ad-lifecycle analytics events as a sealed hierarchy in which each subclass fixes its
 * TrackingEventName and carries its own measurements. The base class holds the placement, plus a
 * random id and a UTC creation time that are generated whenever a subclass is constructed, because
 * no subclass passes them. Bid fields and connectivity start null and are filled in after
 * construction, the bid ones through setAdData.
 */
package io.adn.sdk.internal.domain.model.analytics

import io.adn.sdk.internal.common.utils.randomUUID
import io.adn.sdk.internal.common.utils.utcNow
import io.adn.sdk.internal.domain.model.ad.AdData
import io.adn.sdk.internal.domain.model.ad.AssetType
import io.adn.sdk.internal.domain.model.ui.ClickCoordinate
import io.adn.sdk.internal.domain.model.ui.LoadingState
import io.adn.sdk.publisher.AdnAdPlacement

internal sealed class TrackingEvent(
    val name: TrackingEventName,
    val adPlacement: AdnAdPlacement,
    val id: String = randomUUID(),
    val creationDate: String = utcNow()
) {
    var bidId: String? = null
    var bidToken: String? = null
    var bpeExtra: String? = null
    /**
     * setAdData never touches this field; it stays null unless it is assigned directly.
     */
    var connectivity: String? = null

    /**
     * Set optional bid info fields from the ad's bid extra, if present
     */
    fun setAdData(adData: AdData?) {
        // A null adData or bidExtra leaves all three fields as they were; earlier values are not
        // cleared.
        adData?.bidExtra?.let {
            bidId = it.bidId
            bidToken = it.bidToken
            bpeExtra = it.bpeExtra
        }
    }

    /**
     * Data-class equality only compares the subclass constructor properties, so two events with
     * the same placement and loadingTime are equal despite different id, creationDate or bid
     * fields.
     */
    data class AdLoaded(
        val placement: AdnAdPlacement,
        val loadingTime: Long?
    ) : TrackingEvent(TrackingEventName.AD_LOADED, placement)

    /**
     * This shares AD_ERROR with AdShowError, so only the subclass tells load and show failures
     * apart.
     */
    data class AdLoadError(
        val placement: AdnAdPlacement,
        val loadingTime: Long?,
        val error: String?
    ) : TrackingEvent(TrackingEventName.AD_ERROR, placement)

    data class AdShown(
        val placement: AdnAdPlacement
    ) : TrackingEvent(TrackingEventName.AD_SHOWN, placement)

    data class AdClick(
        val placement: AdnAdPlacement,
        val assetType: AssetType?,
        val clickCoordinate: ClickCoordinate?,
        val timeSinceShown: Long?
    ) : TrackingEvent(TrackingEventName.AD_CLICK, placement)

    data class AdTransition(
        val placement: AdnAdPlacement,
        val autoTransition: Boolean?,
        val assetLoadingState: LoadingState?,
        val timeSinceShown: Long?
    ) : TrackingEvent(TrackingEventName.AD_TRANSITION, placement)

    data class EndScreenShown(
        val placement: AdnAdPlacement,
        val timeSinceShown: Long?
    ) : TrackingEvent(TrackingEventName.END_SCREEN_TRANSITION, placement)

    data class AdClose(
        val placement: AdnAdPlacement,
        val timeSinceShown: Long?
    ) : TrackingEvent(TrackingEventName.AD_CLOSE, placement)

    data class AdShowError(
        val placement: AdnAdPlacement,
        val assetType: AssetType?,
        val timeSinceShown: Long?,
        val error: String?
    ) : TrackingEvent(TrackingEventName.AD_ERROR, placement)
}
