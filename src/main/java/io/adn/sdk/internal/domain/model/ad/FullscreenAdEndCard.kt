/*
 * Groups a promoted app, its fullscreen link and the end card settings that go with it.
 */
package io.adn.sdk.internal.domain.model.ad

internal data class FullscreenAdEndCard(
    val promotedApp: AdPromotedApp,
    val link: AdLink.Fullscreen,
    val config: FullscreenAdEndCardConfig,
)
