/*
 * Provides one process-wide ConnectionStatusServiceImpl, created on first call from the
 * application context.
 */
package io.voodoo.adn.sdk.internal.core.shared.kit

import io.voodoo.adn.sdk.internal.core.utils.applicationContext

private val instance by lazy {
	ConnectionStatusServiceImpl(
		context = applicationContext()
	)
}

internal fun ConnectionStatusService(): ConnectionStatusService = instance
