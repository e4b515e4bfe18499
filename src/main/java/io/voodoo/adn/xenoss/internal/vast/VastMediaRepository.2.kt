package io.voodoo.adn.xenoss.internal.vast

import io.voodoo.adn.xenoss.internal.utils.httpClientInstance
import io.voodoo.adn.xenoss.internal.utils.applicationContext

/**
 * One shared instance, created on first use, which also starts its cache cleanup.
 */
private val Instance: VastMediaRepositoryImpl by lazy {
    VastMediaRepositoryImpl(
        applicationContext(),
        httpClientInstance(),
    )
}

internal fun vastMediaRepository(): VastMediaRepository = Instance
