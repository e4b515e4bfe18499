package io.voodoo.adn.sdk.internal.core.mraid.kit

/**
 * Takes the mraid:// navigations of an MRAID WebView; true when the URL was handled.
 */
interface MraidJsCommandListener {
    fun handleMraidUrlLoading(url: String): Boolean
}
