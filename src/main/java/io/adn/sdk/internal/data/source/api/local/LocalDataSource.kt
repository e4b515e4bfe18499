/*
 * Groups the local sources of advertising, app, system and external data.
 */
package io.adn.sdk.internal.data.source.api.local

import io.adn.sdk.internal.domain.repository.ExternalDataSource

internal interface LocalDataSource {
    val advertisingIds: AdvertisingIdsApi
    val appInfo: AppInfoApi
    val systemInfo: SystemInfoApi
    val externalData: ExternalDataSource
}
