/*
 * Delegates link opening to tryStartCustomTabs. For strings, it first parses them with toUri.
 */
package io.voodoo.adn.sdk.internal.core.shared.kit

import android.content.Context
import android.net.Uri

import io.voodoo.adn.xenoss.internal.utils.tryStartCustomTabs

internal class ExternalLinkHandlerImpl(private val context: Context) : ExternalLinkHandler {
	override fun open(uri: Uri): Boolean = context.tryStartCustomTabs(uri)

	/**
	 * A null or unparseable string returns false without trying to open anything.
	 */
	override fun open(url: String): Boolean = url.toUri()?.let(::open) ?: false
}
