/*
 * Converts ad lifecycle callbacks into diagnostic TrackingEvent objects and queues them on an
 * EventSender built from the remote source, the local source and the network status service. Each
 * method copies the placement and the fields its event needs from the AdAnalyticInfo. Where the
 * event is timed, it also computes the elapsed time. It then attaches the ad through setAdData and
 * enqueues the result.
 */
package io.adn.sdk.internal.data.analytics

import io.adn.sdk.internal.data.service.NetworkStatusService
import io.adn.sdk.internal.data.source.api.local.LocalDataSource
import io.adn.sdk.internal.data.source.api.remote.RemoteDataSource
import io.adn.sdk.internal.domain.analytics.DiagnosticTracker
import io.adn.sdk.internal.domain.model.analytics.AdAnalyticInfo
import io.adn.sdk.internal.domain.model.analytics.TrackingEvent

internal class DiagnosticTrackerImpl(
    remote: RemoteDataSource,
    local: LocalDataSource,
    networkService: NetworkStatusService
) : DiagnosticTracker {

    /**
     * The constructor parameters are not kept as fields, so all delivery goes through this sender.
     */
    private val eventSender = EventSender(remote, local, networkService)

    /**
     * Returns elapsed wall-clock milliseconds, or null when no start time was recorded. A start of
     * 1000 with a current time of 1500 gives 500.
     */
    private fun timeSince(startTime: Long?): Long? = startTime?.let { System.currentTimeMillis() - it }

    override fun trackAdLoaded(info: AdAnalyticInfo) {
        eventSender.enqueueEvent(TrackingEvent.AdLoaded(
            placement = info.placement,
            loadingTime = timeSince(info.loadStartTime)
        ).apply { setAdData(info.ad) })
    }

    override fun trackAdLoadError(info: AdAnalyticInfo) {
        eventSender.enqueueEvent(TrackingEvent.AdLoadError(
            placement = info.placement,
            loadingTime = timeSince(info.loadStartTime),
            error = info.loadError
        ).apply { setAdData(info.ad) })
    }

    override fun trackAdShown(info: AdAnalyticInfo) {
        // The shown event carries no timing, unlike the other show-phase events.
        eventSender.enqueueEvent(TrackingEvent.AdShown(
            placement = info.placement
        ).apply { setAdData(info.ad) })
    }

    override fun trackAdShowError(info: AdAnalyticInfo) {
        // Show-phase events measure time from showStartTime, and load events from loadStartTime.
        eventSender.enqueueEvent(TrackingEvent.AdShowError(
            placement = info.placement,
            assetType = info.asset,
            timeSinceShown = timeSince(info.showStartTime),
            error = info.assetError
        ).apply { setAdData(info.ad) })
    }

    override fun trackAdClick(info: AdAnalyticInfo) {
        // Click events add the asset type and the click position alongside the time since the ad
        // was shown.
        eventSender.enqueueEvent(TrackingEvent.AdClick(
            placement = info.placement,
            assetType = info.asset,
            clickCoordinate = info.assetClickCoordinate,
            timeSinceShown = timeSince(info.showStartTime)
        ).apply { setAdData(info.ad) })
    }

    override fun trackEndCardShown(info: AdAnalyticInfo) {
        eventSender.enqueueEvent(TrackingEvent.EndScreenShown(
            placement = info.placement,
            timeSinceShown = timeSince(info.showStartTime)
        ).apply { setAdData(info.ad) })
    }

    override fun trackAdTransition(info: AdAnalyticInfo) {
        // Transition events report whether the move was automatic and the asset's loading state at
        // that moment.
        eventSender.enqueueEvent(TrackingEvent.AdTransition(
            placement = info.placement,
            autoTransition = info.assetAutoTransition,
            assetLoadingState = info.assetState,
            timeSinceShown = timeSince(info.showStartTime)
        ).apply { setAdData(info.ad) })
    }

    override fun trackAdClose(info: AdAnalyticInfo) {
        eventSender.enqueueEvent(TrackingEvent.AdClose(
            placement = info.placement,
            timeSinceShown = timeSince(info.showStartTime)
        ).apply { setAdData(info.ad) })
    }
}
