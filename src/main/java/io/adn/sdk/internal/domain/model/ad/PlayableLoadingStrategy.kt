package io.adn.sdk.internal.domain.model.ad

/**
 * Strategy for loading playable ads.
 */
enum class PlayableLoadingStrategy {
    /**
     * At showInterstitial moment main html creative will be wrapped js tags and injected into WebView.
     */
    UseJsWrapper,

    /**
     * Download main HTML creative and replace template variables, but don't inject into WebView during preload.
     * HTML will be injected on-demand during showAd().
     */
    DownloadOnly,

    /**
     * At preload moment, initialize main html creative.
     * At showInterstitial moment, JS wrapped creative will be injected on the fly.
     */
    PreloadWebView,
}
