package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.domain.constants.LayoutConfigDefaults

/**
 * The end card stays off unless enabled; redirection falls back to the layout defaults.
 */
internal data class AdEndCardConfig(
    val enabled: Boolean = false,
    val closeConfig: AdCloseConfig,
    val ctaConfig: AdCtaConfig,
    val redirectionStrategy: RedirectionStrategy = LayoutConfigDefaults.END_CARD_REDIRECTION_STRATEGY,
)
