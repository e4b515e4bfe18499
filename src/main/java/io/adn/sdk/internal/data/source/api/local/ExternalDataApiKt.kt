/*
 * Provides one process-wide ExternalDataSourceImpl, created lazily on the first externalData()
 * call.
 */
@file:JvmName("ExternalDataApiKt")

package io.adn.sdk.internal.data.source.api.local

import io.adn.sdk.internal.data.api.local.ExternalDataSourceImpl
import io.adn.sdk.internal.domain.repository.ExternalDataSource

private val instance by lazy { ExternalDataSourceImpl() }

internal fun externalData(): ExternalDataSource = instance
