/*
 * Sends ad tracking URLs after filling in their bracketed macros: the error code, the content
 * playhead and the URL-encoded asset URI, with any leftover macros removed. track returns at once
 * and sends each URL through the remote data source on an IO coroutine.
 */
package io.adn.sdk.internal.data.analytics

import io.adn.sdk.internal.common.utils.replaceIfNotNull
import io.adn.sdk.internal.data.source.api.remote.RemoteDataSource
import io.adn.sdk.internal.domain.analytics.AdTracker
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class AdTrackerImpl(private val remote: RemoteDataSource) : AdTracker {

    private val scope = CoroutineScope(Dispatchers.IO)

    private companion object {
        private val ERRORCODE = Regex("\\[ERRORCODE]")
        private val CONTENTPLAYHEAD = Regex("\\[CONTENTPLAYHEAD]")
        private val ASSETURI = Regex("\\[ASSETURI]")
        // Matches any remaining bracketed token, so it must run last, or it would erase the named
        // macros before they are filled.
        private val ANYMACROS = Regex("\\[[^]]*]")
    }

    /**
     * Formats milliseconds as HH:MM:SS.mmm, so 3723456 becomes 01:02:03.456.
     */
    private fun Int.formatContentPlayHead(): String = toLong().let {
        String.format(
            "%02d:%02d:%02d.%03d",
            TimeUnit.MILLISECONDS.toHours(it),
            TimeUnit.MILLISECONDS.toMinutes(it) % TimeUnit.HOURS.toMinutes(1),
            TimeUnit.MILLISECONDS.toSeconds(it) % TimeUnit.MINUTES.toSeconds(1),
            it % 1000
        )
    }

    /**
     * An encoding failure gives an empty string. Encoding also turns brackets into percent
     * escapes, so the final macro-stripping pass leaves the asset URI intact.
     */
    private fun String.urlEncode(): String = runCatching {
        URLEncoder.encode(this, "UTF-8")
    }.getOrDefault("")

    // Macros that received no value are stripped from the url.
    private fun String.substituteMacroses(
        errorCode: Int?,
        contentPlayHead: Int?,
        assetUri: String?
    ): String = this
        .replaceIfNotNull(ERRORCODE, errorCode?.toString())
        .replaceIfNotNull(CONTENTPLAYHEAD, contentPlayHead?.formatContentPlayHead())
        .replaceIfNotNull(ASSETURI, assetUri?.urlEncode())
        .replace(ANYMACROS, "")

    override fun track(urls: List<String>?, error: Int?, contentPlayHead: Int?, assetUri: String?): Boolean {
        if (urls.isNullOrEmpty()) return false
        // True only means that sending was scheduled. It is returned before any request completes.
        return true.also {
            scope.launch {
                urls.forEach {
                    // Each URL is wrapped on its own, so one failing request does not stop the
                    // rest.
                    runCatching {
                        remote.sendAdTracker(it.substituteMacroses(error, contentPlayHead, assetUri))
                    }
                }
            }
        }
    }
}
