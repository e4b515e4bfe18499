/*
 * A suspendable operator, so callers obtain screen data by invoking the service directly.
 */
package io.voodoo.adn.sdk.internal.core.shared.kit

interface ScreenService {
	suspend operator fun invoke(): ScreenData
}
