/*
 * Bundles the given sources; unless another is passed in, externalData uses the shared, lazily
 * created instance.
 */
package io.adn.sdk.internal.data.source.api.local

import io.adn.sdk.internal.domain.repository.ExternalDataSource

internal class LocalDataSourceImpl(
    override val advertisingIds: AdvertisingIdsApi,
    override val systemInfo: SystemInfoApi,
    override val appInfo: AppInfoApi,
    override val externalData: ExternalDataSource = externalData(),
) : LocalDataSource
