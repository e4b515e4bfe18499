package io.adn.sdk.internal.data.source.api.remote

/**
 * Every tracking event batch is posted here, whatever URLs individual ads use.
 */
const val URL_TRACKER = "https://collector.tracker.example/sdk"
