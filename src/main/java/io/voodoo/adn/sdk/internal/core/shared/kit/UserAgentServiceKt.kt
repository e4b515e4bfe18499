/*
 * Supplies one shared WebBrowserUserAgentService, created lazily from the application context on
 * first call.
 */
package io.voodoo.adn.sdk.internal.core.shared.kit

import io.voodoo.adn.sdk.internal.core.shared.utils.applicationContext

private val instance by lazy {
    WebBrowserUserAgentService(context = applicationContext())
}

internal fun UserAgentService(): UserAgentService = instance
