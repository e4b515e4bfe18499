@file:JvmName("ExternalDataApiKt")

package io.adn.sdk.internal.data.source.api.local

/**
 * One process-wide instance, created on first access through externalData().
 */
private val instance by lazy { io.adn.sdk.internal.data.api.local.ExternalDataSourceImpl() }

internal fun externalData(): io.adn.sdk.internal.domain.repository.ExternalDataSource = instance
