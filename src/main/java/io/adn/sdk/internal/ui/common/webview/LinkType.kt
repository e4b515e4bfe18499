package io.adn.sdk.internal.ui.common.webview

// Types of links that can be encountered
internal sealed interface LinkType {
    /**
     * LinkType is sealed, so the when in shouldOverrideNavigation must handle any new subtype.
     */
    data class DeepLink(
        val url: String
    ) : LinkType

    data class HttpLink(
        val url: String
    ) : LinkType
}
