/*
 * Opens links given either as a Uri or as a string, reporting success.
 */
package io.voodoo.adn.sdk.internal.core.shared.kit

import android.net.Uri

internal interface ExternalLinkHandler {
	fun open(uri: Uri): Boolean

	fun open(url: String): Boolean
}
