/*
 * Builds the TrackingEventBody sent for an analytics TrackingEvent. mapToTrackingEventBody fills
 * the identity, app, SDK and device fields through the constructor. fillFromTrackingEvent then
 * sets the shared bid fields and the fields that only the concrete event subtype carries.
 */
package io.adn.sdk.internal.data.source.mapper

import io.adn.sdk.internal.data.source.api.local.AppInfoApi
import io.adn.sdk.internal.data.source.api.local.SystemInfoApi
import io.adn.sdk.internal.data.source.dto.TrackingEventBody
import io.adn.sdk.internal.domain.model.ad.AssetType
import io.adn.sdk.internal.domain.model.analytics.TrackingEvent
import io.adn.sdk.publisher.AdnSdk

private const val SCHEMA = "v0.1"

private fun TrackingEventBody.fillFromTrackingEvent(event: TrackingEvent) {
    format = event.adPlacement.value
    bid_id = event.bidId
    bid_token = event.bidToken
    bpeextra = event.bpeExtra

    when (event) {
        is TrackingEvent.AdClick -> {
            // Video clicks are reported as Main, and MRAID or static clicks as Companion. Other
            // types pass their own value, or null when assetType is null.
            asset_type = when (event.assetType) {
                AssetType.Video -> AssetType.Main.value
                AssetType.Mraid, AssetType.Static -> AssetType.Companion.value
                else -> event.assetType?.value
            }
            time_since_show = event.timeSinceShown
            val clickCoordinate = event.clickCoordinate
            click_x = clickCoordinate?.clickX()
            click_y = clickCoordinate?.clickY()
            layout_w = clickCoordinate?.layoutWidth
            layout_h = clickCoordinate?.layoutHeight
            close_x = clickCoordinate?.closeX()
            close_y = clickCoordinate?.closeY()
            close_size = clickCoordinate?.closeSize
        }

        is TrackingEvent.AdLoadError -> {
            // error_type lets load failures be told apart from show failures, which use
            // "show_asset_error".
            error_type = "load_error"
            error_desc = event.error
            loading_time = event.loadingTime
        }

        is TrackingEvent.AdLoaded -> {
            loading_time = event.loadingTime
        }

        is TrackingEvent.AdShowError -> {
            error_type = "show_asset_error"
            error_desc = event.error
            time_since_show = event.timeSinceShown
        }

        is TrackingEvent.AdTransition -> {
            time_since_show = event.timeSinceShown
            // Only an explicit true gives 0; false and null both count as skipped (1).
            is_skipped = if (event.autoTransition == true) 0 else 1
            asset_render_state = event.assetLoadingState?.value
        }

        is TrackingEvent.EndScreenShown -> {
            time_since_show = event.timeSinceShown
        }

        is TrackingEvent.AdClose -> {
            time_since_show = event.timeSinceShown
        }

        else -> Unit
    }
}

/**
 * Every device field becomes null when systemInfo is null. That includes connectivity, which is
 * read from the event only when systemInfo is present.
 */
internal fun mapToTrackingEventBody(
    event: TrackingEvent,
    systemInfo: SystemInfoApi?,
    appInfo: AppInfoApi,
    mediation: String
) = TrackingEventBody(
    id = event.id,
    created_at = event.creationDate,
    name = event.name.value,
    schema_id = SCHEMA,
    bundle_id = appInfo.appBundleId,
    app_version = appInfo.appVersion,
    sdk_version = AdnSdk.getVersion(),
    mediation = mediation,
    os_version = systemInfo?.osVersion,
    device_model = systemInfo?.model,
    connectivity = systemInfo?.let { event.connectivity },
    device_manufacturer = systemInfo?.manufacturer,
    locale = systemInfo?.locale(),
).apply {
    // This is applied to the freshly built body, so the returned value carries both the
    // constructor fields and the event-specific ones.
    fillFromTrackingEvent(event)
}
