package io.adn.sdk.internal.data.source.api.remote

import io.adn.sdk.BuildConfig

/**
 * Every tracking event batch is posted here, whatever URLs individual ads use.
 */
const val URL_TRACKER = BuildConfig.TRACKER_BASE_URL

/**
 * The URL with its scheme and host replaced by the "adn.host" setting (a system property) when one
 * is set, so a run can point the SDK's fixed hosts at a local server; else the URL as it is.
 */
internal fun hostUrl(url: String): String =
    System.getProperty("adn.host")?.let { url.replace(Regex("^https?://[^/]+"), it.trimEnd('/')) } ?: url
