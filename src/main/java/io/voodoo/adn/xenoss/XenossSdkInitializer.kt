/*
 * Initializes the SDK by passing the user agent and the optional, nullable Ktor logger to the HTTP
 * utilities, then asking the ad creative repository to try a cleanup.
 */
package io.voodoo.adn.xenoss

import io.ktor.client.plugins.logging.Logger
import io.voodoo.adn.xenoss.internal.utils.adCreativeRepository
import io.voodoo.adn.xenoss.internal.utils.setCustomUserAgent
import io.voodoo.adn.xenoss.internal.utils.setHttpLogger

object XenossSdkInitializer {
    fun init(
        userAgent: String,
        logger: Logger?,
    ) {
        setCustomUserAgent(userAgent)
        setHttpLogger(logger)
        adCreativeRepository().tryCleanup()
    }
}
