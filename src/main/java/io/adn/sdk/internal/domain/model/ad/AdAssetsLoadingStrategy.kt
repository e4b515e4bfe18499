package io.adn.sdk.internal.domain.model.ad

/**
 * Strategy for preloading ad assets (images, videos, etc.).
 */
enum class AdAssetsLoadingStrategy {
    /**
     * Download main creative image first, then end card and video.
     */
    MainFirst,

    /**
     * Download all assets in parallel and wait for all to complete.
     */
    InParallel,

    /**
     * Load only main creative without waiting for other assets.
     */
    MainOnly
}
