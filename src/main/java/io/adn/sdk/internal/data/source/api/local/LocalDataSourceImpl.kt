package io.adn.sdk.internal.data.source.api.local

/**
 * externalData defaults to the shared instance, so every data source sees the same external
 * settings.
 */
internal class LocalDataSourceImpl(
    override val advertisingIds: io.adn.sdk.internal.data.source.api.local.AdvertisingIdsApi,
    override val systemInfo: io.adn.sdk.internal.data.source.api.local.SystemInfoApi,
    override val appInfo: io.adn.sdk.internal.data.source.api.local.AppInfoApi,
    override val externalData: io.adn.sdk.internal.domain.repository.ExternalDataSource = io.adn.sdk.internal.data.source.api.local.externalData(),
) : io.adn.sdk.internal.data.source.api.local.LocalDataSource
