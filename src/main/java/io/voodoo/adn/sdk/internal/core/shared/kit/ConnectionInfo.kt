/*
 * Holds whether the network is metered, and its connection type.
 */
package io.voodoo.adn.sdk.internal.core.shared.kit

internal class ConnectionInfo(
	val isMetered: Boolean,
	val type: ConnectionType
)
