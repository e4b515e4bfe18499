/*
 * Like AdEndCardConfig but without the enabled flag or click strategy, and every field must be
 * given.
 */
package io.adn.sdk.internal.domain.model.ad

internal data class FullscreenAdEndCardConfig(
    val closeConfig: AdCloseConfig,
    val ctaConfig: AdCtaConfig,
    val redirectionStrategy: WebRedirectionStrategy,
)
