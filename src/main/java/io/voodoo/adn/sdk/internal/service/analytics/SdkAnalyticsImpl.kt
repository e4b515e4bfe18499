/*
 * Turns each fullscreen ad callback into one TrackingEvent and passes it straight to the injected
 * AnalyticsTracker. Every method copies the placement's trackingValue and, when ad data is
 * present, its bidId, bidToken and bpeExtra. A null AdData leaves those three fields null. Start
 * timestamps become elapsed milliseconds through the timeSince extension, so callers must pass
 * values taken from System.currentTimeMillis. Load and show failures share the AD_ERROR name and
 * differ only in whether loadTime or showTime is filled.
 */
package io.voodoo.adn.sdk.internal.service.analytics

import io.voodoo.adn.sdk.internal.domain.model.AdData
import io.voodoo.adn.sdk.internal.domain.model.TrackingEvent
import io.voodoo.adn.sdk.open.AdnAdPlacement
import io.voodoo.adn.xenoss.ClickAssetType

internal class SdkAnalyticsImpl(
    private val tracker: AnalyticsTracker
) : SdkAnalytics {
    override fun trackFullscreenAdLoaded(
        adPlacement: AdnAdPlacement,
        adData: AdData?,
        loadStartTime: Long?
    ) {
        // loadTime is the time from load start until now. A null start leaves it null rather than
        // inventing a duration.
        val event = TrackingEvent(
            eventName = TrackingEventName.AD_LOADED,
            adPlacement = adPlacement.trackingValue,
            bidId = adData?.bidId,
            bidToken = adData?.bidToken,
            bpeExtra = adData?.bpeExtra,
            loadTime = loadStartTime.timeSince,
        )
        tracker.trackEvent(event)
    }

    override fun trackFullscreenAdShown(
        adPlacement: AdnAdPlacement,
        adData: AdData?
    ) {
        // Shown events carry only the placement and bid identity, with no timing field.
        val event =TrackingEvent(
            eventName = TrackingEventName.AD_SHOWN,
            adPlacement = adPlacement.trackingValue,
            bidId = adData?.bidId,
            bidToken = adData?.bidToken,
            bpeExtra = adData?.bpeExtra,
        )
        tracker.trackEvent(event)
    }

    override fun trackFullscreenAdClick(
        adPlacement: AdnAdPlacement,
        adData: AdData?,
        clickAssetType: ClickAssetType,
        showStartTime: Long?
    ) {
        // clickZone holds the asset's trackingValue, "main" or "companion", so the event tells
        // which part of the ad was tapped.
        val event = TrackingEvent(
            eventName = TrackingEventName.AD_CLICK,
            adPlacement = adPlacement.trackingValue,
            bidId = adData?.bidId,
            bidToken = adData?.bidToken,
            bpeExtra = adData?.bpeExtra,
            clickZone = clickAssetType.trackingValue,
            showTime = showStartTime.timeSince,
        )
        tracker.trackEvent(event)
    }

    override fun trackFullscreenAdTransition(
        adPlacement: AdnAdPlacement,
        adData: AdData?,
        showStartTime: Long?
    ) {
        // Transition and close events are both timed from the same show start the caller passes
        // in.
        val event = TrackingEvent(
            eventName = TrackingEventName.AD_TRANSITION,
            adPlacement = adPlacement.trackingValue,
            bidId = adData?.bidId,
            bidToken = adData?.bidToken,
            bpeExtra = adData?.bpeExtra,
            showTime = showStartTime.timeSince,
        )
        tracker.trackEvent(event)
    }

    override fun trackFullscreenAdClose(
        adPlacement: AdnAdPlacement,
        adData: AdData?,
        showStartTime: Long?
    ) {
        val event = TrackingEvent(
            eventName = TrackingEventName.AD_CLOSE,
            adPlacement = adPlacement.trackingValue,
            bidId = adData?.bidId,
            bidToken = adData?.bidToken,
            bpeExtra = adData?.bpeExtra,
            showTime = showStartTime.timeSince
        )
        tracker.trackEvent(event)
    }

    override fun trackFullscreenAdLoadError(
        adPlacement: AdnAdPlacement,
        adData: AdData?,
        error: String,
        loadStartTime: Long?
    ) {
        // It has the same event name as a show error. The filled loadTime, not showTime, marks
        // this as a failure during loading.
        val event = TrackingEvent(
            eventName = TrackingEventName.AD_ERROR,
            adPlacement = adPlacement.trackingValue,
            bidId = adData?.bidId,
            bidToken = adData?.bidToken,
            bpeExtra = adData?.bpeExtra,
            error = error,
            loadTime = loadStartTime.timeSince,
        )
        tracker.trackEvent(event)
    }

    override fun trackFullscreenAdShowError(
        adPlacement: AdnAdPlacement,
        adData: AdData?,
        error: String,
        showStartTime: Long?
    ) {
        // It uses showTime instead of loadTime, which separates it from a load error with the same
        // AD_ERROR name.
        val event = TrackingEvent(
            eventName = TrackingEventName.AD_ERROR,
            adPlacement = adPlacement.trackingValue,
            bidId = adData?.bidId,
            bidToken = adData?.bidToken,
            bpeExtra = adData?.bpeExtra,
            error = error,
            showTime = showStartTime.timeSince
        )
        tracker.trackEvent(event)
    }

    /**
     * Gives the milliseconds elapsed from a currentTimeMillis timestamp to now. For example, a
     * start of 1000 read at 1750 gives 750. A null start stays null.
     */
    private val Long?.timeSince: Long?
        get() {
            if (this == null) return null
            return System.currentTimeMillis() - this
        }

}
