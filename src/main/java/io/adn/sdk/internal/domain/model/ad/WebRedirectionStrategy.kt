/*
 * Lists the three redirection choices that FullScreenAdHtmlCreativeConfig carries as its
 * redirectionStrategy.
 */
package io.adn.sdk.internal.domain.model.ad

enum class WebRedirectionStrategy {
    KeepAll,

    OnlyClick,

    DisableAll
}
