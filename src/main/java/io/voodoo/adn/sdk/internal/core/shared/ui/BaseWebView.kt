package io.voodoo.adn.sdk.internal.core.shared.ui

/**
 * Reserved androidx.webkit asset host, giving loaded content an https origin.
 */
const val DEFAULT_BASE_URL = "https://appassets.androidplatform.net"
