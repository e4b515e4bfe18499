/*
 * Holds end card settings in which every field has a default: disabled, no close or CTA settings,
 * and click and redirection strategies taken from LayoutConfigDefaults.
 */
package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.domain.utils.LayoutConfigDefaults

internal data class AdEndCardConfig(
    val enabled: Boolean = false,
    val clickStrategy: ClickStrategy = LayoutConfigDefaults.END_CARD_CLICK_STRATEGY,
    val closeConfig: AdCloseConfig? = null,
    val ctaConfig: AdCtaConfig? = null,
    val redirectionStrategy: WebRedirectionStrategy = LayoutConfigDefaults.WEB_REDIRECTION_STRATEGY,
)
