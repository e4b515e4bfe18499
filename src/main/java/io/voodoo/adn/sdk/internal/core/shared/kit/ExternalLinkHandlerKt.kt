/*
 * Provides a factory for ExternalLinkHandler and Uri and string helpers that classify links by
 * scheme or host.
 */
package io.voodoo.adn.sdk.internal.core.shared.kit

import android.content.Context
import android.net.Uri

private const val HTTP = "http"

private const val HTTPS = "https"

private const val PLAY_GOOGLE_COM = "play.google.com"

private const val MARKET_ANDROID_COM = "market.android.com"

private const val MARKET = "market"

internal fun ExternalLinkHandler(context: Context): ExternalLinkHandler = ExternalLinkHandlerImpl(
	context
)

internal fun Uri.isAdn(): Boolean = scheme == "adn"

internal fun Uri.isAppStoreUrl(): Boolean = PLAY_GOOGLE_COM == host ||
		MARKET_ANDROID_COM == host ||
		MARKET == scheme

internal fun String?.isAppStoreUrl(): Boolean = toUri()?.isAppStoreUrl() ?: false

internal fun Uri.isExternalUrl(): Boolean = isHttpUrl() || isAppStoreUrl()

internal fun String.isExternalUrl(): Boolean = isHttpUrl() || isAppStoreUrl()

/**
 * Scheme matching is an exact string comparison.
 */
internal fun Uri.isHttpUrl(): Boolean = HTTP == scheme ||
		HTTPS == scheme

internal fun String?.isHttpUrl(): Boolean = toUri()?.isHttpUrl() ?: false

internal fun Uri.isMraid(): Boolean = scheme == "mraid"

/**
 * A null receiver, or a string whose parse throws, yields null. The String? helpers above rely on
 * this and turn null into false.
 */
internal fun String?.toUri(): Uri? = this?.runCatching(Uri::parse)?.getOrNull()
