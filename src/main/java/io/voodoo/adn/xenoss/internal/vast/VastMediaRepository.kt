/*
 * Provides one repository for VAST media files, built on the application context and shared HTTP
 * client, so every caller uses the same instance.
 */
package io.voodoo.adn.xenoss.internal.vast

import io.voodoo.adn.sdk.internal.core.utils.applicationContext
import io.voodoo.adn.xenoss.internal.utils.httpClientInstance

internal interface VastMediaRepository {
    suspend fun getMediaFile(mediaUrl: String): Result
    fun tryCleanup()
}

/**
 * Created on first access, and lazy synchronizes that creation.
 */
private val Instance: VastMediaRepositoryImpl by lazy {
    VastMediaRepositoryImpl(
        applicationContext(),
        httpClientInstance(),
    )
}

internal fun vastMediaRepository(): VastMediaRepository = Instance
