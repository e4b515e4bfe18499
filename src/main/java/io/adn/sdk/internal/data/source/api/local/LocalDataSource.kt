package io.adn.sdk.internal.data.source.api.local

/**
 * Groups the local sources of device, app, ID and externally supplied data.
 */
internal interface LocalDataSource {
    val advertisingIds: io.adn.sdk.internal.data.source.api.local.AdvertisingIdsApi
    val appInfo: io.adn.sdk.internal.data.source.api.local.AppInfoApi
    val systemInfo: io.adn.sdk.internal.data.source.api.local.SystemInfoApi
    val externalData: io.adn.sdk.internal.domain.repository.ExternalDataSource
}
