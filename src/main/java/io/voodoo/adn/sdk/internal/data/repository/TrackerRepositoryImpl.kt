/*
 * Builds tracking event payloads and posts them through the remote API service. It reads device,
 * mediation and app info from the local data service once per call, then maps each domain event to
 * one request body. The bodies share app, mediation and schema fields, and add the event's own
 * fields. Device fields are filled only when the privacy info allows sending device info.
 */
package io.voodoo.adn.sdk.internal.data.repository

import io.voodoo.adn.sdk.internal.data.api.RemoteApiService
import io.voodoo.adn.sdk.internal.data.model.TrackingEventBody
import io.voodoo.adn.sdk.internal.data.utils.CallResult
import io.voodoo.adn.sdk.internal.domain.model.TrackingEvent
import io.voodoo.adn.sdk.internal.domain.repository.TrackerRepository
import io.voodoo.adn.sdk.internal.domain.service.LocalDataService

internal class TrackerRepositoryImpl(
    private val remoteApiService: RemoteApiService,
    private val localDataService: LocalDataService
) : TrackerRepository {
    companion object {
        /**
         * Schema tag written into every body this repository sends.
         */
        private const val SCHEMA = "v0.1"
    }

    override suspend fun sendEvent(events: List<TrackingEvent>): CallResult<Unit> {
        // When privacy info refuses device info, deviceInfo is null, so deviceOs, deviceModel,
        // deviceMan and deviceLang are all null in every body of this batch.
        val deviceInfo = if (localDataService.privacyInfo.canSendDeviceInfo())
            localDataService.deviceInfo
        else
            null
        // Read once before the mapping, so every event in one call carries the same mediation and
        // app values.
        val mediationInfo = localDataService.mediationInfo
        val appInfo = localDataService.appInfo
        // Makes one body per event, in input order. The remote call's CallResult is returned
        // directly, so an empty list still reaches the API.
        return remoteApiService.sendTrackingEvents(events.map { trackingEvent ->
            TrackingEventBody(
                id = trackingEvent.id,
                date = trackingEvent.creationDate,
                event = trackingEvent.name.value,
                schema = SCHEMA,
                bundle = appInfo.appBundleId,
                version = appInfo.appVersion,
                libVersion = "2.3.0",
                mediationProvider = mediationInfo.mediationType.value,

                placement = trackingEvent.adPlacement,
                bid = trackingEvent.bidId,
                bidToken = trackingEvent.bidToken,
                bpeextra = trackingEvent.bpeextra,
                error = trackingEvent.error,
                loadingTime = trackingEvent.loadingTime,
                timeSinceShown = trackingEvent.timeSinceShown,
                assetType = trackingEvent.assetType,

                deviceOs = if (deviceInfo != null) deviceInfo.osVersion else null,
                deviceModel = if (deviceInfo != null) deviceInfo.model else null,
                deviceMan = if (deviceInfo != null) deviceInfo.manufacturer else null,
                deviceLang = if (deviceInfo != null) deviceInfo.locale() else null
            )
        })
    }

}
