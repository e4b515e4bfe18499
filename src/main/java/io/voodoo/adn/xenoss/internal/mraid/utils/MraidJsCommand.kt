/*
 * Parses a URI carrying an MRAID command into a typed command object. `from` drops any URI that
 * fails `isMraid`. It then flattens the query into a map and picks a builder by the URI host.
 * Builders handle failure in two ways. `open` and `expand` always yield a command, whose uri may
 * be null. `playVideo`, `resize` and `setOrientationProperties` yield null when a required
 * parameter is missing or invalid. A null from `from` therefore means the host is unknown or the
 * parameters are unusable.
 */
package io.voodoo.adn.xenoss.internal.mraid.utils

import android.net.Uri
import android.text.TextUtils
import io.voodoo.adn.sdk.internal.core.mraid.model.MraidOrientation
import io.voodoo.adn.sdk.internal.core.shared.kit.isMraid

/**
 * `commandString` is each subclass's MRAID name, the same string `from` matches against the URI
 * host.
 */
internal sealed class MraidJsCommand(val commandString: String) {
    class PlayVideo(val uri: Uri) : MraidJsCommand("playVideo")

    class Open(val uri: Uri?) : MraidJsCommand("open")

    object Close : MraidJsCommand("close")

    class Resize(
        val widthDp: Int,
        val heightDp: Int,
        val offsetX: Int,
        val offsetY: Int,
        val allowOffscreen: Boolean,
    ) : MraidJsCommand("resize")

    class Expand(
        val uri: Uri?,
    ) : MraidJsCommand("expand")

    class SetOrientationProperties(
        val allowOrientationChange: Boolean,
        val forceOrientation: MraidOrientation,
    ) : MraidJsCommand("setOrientationProperties")

    companion object {
        /**
         * Returns the value unchanged when it lies in the inclusive range [min, max] and throws
         * otherwise. For example, width -1 with min 0 throws, while offsetX -100000 passes.
         * `tryCreateResize` turns the throw into a null command.
         */
        private fun checkRange(
            value: Int,
            min: Int,
            max: Int = 100000,
        ): Int {
            if (value < min || value > max) {
                throw IllegalArgumentException(
                    "Integer parameter out of range: $value",
                )
            }
            return value
        }

        /**
         * Only exact lowercase "true" or "false" map to a value. "True", "1" or null give null, so
         * the caller can choose a default.
         */
        private fun parseBoolean(string: String?): Boolean? =
            when (string) {
                "true" -> true
                "false" -> false
                else -> null
            }

        /**
         * Null input throws from `requireNotNull`, and text that is not a decimal integer, such as
         * "12.5" or "12px", throws from `toInt`. `tryCreateResize` catches both.
         */
        private fun parseSize(string: String?): Int {
            requireNotNull(string) { "Integer parameter is null" }
            return string.toInt(10)
        }

        /**
         * A key that repeats in the query, as in width=1&width=2, becomes one entry "1,2", which
         * `parseSize` then rejects.
         */
        private fun getQueryParams(uri: Uri): Map<String, String> =
            uri.queryParameterNames.associateWith { TextUtils.join(",", uri.getQueryParameters(it)) }

        private fun tryCreatePlayVideo(queryParams: Map<String, String>): PlayVideo? {
            // A missing uri gives null, never a PlayVideo with an empty target.
            val uri = queryParams["uri"] ?: return null
            return runCatching { PlayVideo(Uri.parse(uri)) }.getOrNull()
        }

        /**
         * Reads key "url", not "uri". A missing or unparsable url still yields an Open whose uri
         * is null.
         */
        private fun tryCreateOpen(queryParams: Map<String, String>): Open =
            Open(runCatching { queryParams["url"]?.let { Uri.parse(it) } }.getOrNull())

        private fun tryCreateResize(queryParams: Map<String, String>): Resize? =
            runCatching {
                // If any one of width, height, offsetX or offsetY is missing or bad, the whole
                // command is null. allowOffscreen falls back to true when absent or not exact.
                Resize(
                    widthDp = checkRange(parseSize(queryParams["width"]), 0),
                    heightDp = checkRange(parseSize(queryParams["height"]), 0),
                    offsetX = checkRange(parseSize(queryParams["offsetX"]), -100000),
                    offsetY = checkRange(parseSize(queryParams["offsetY"]), -100000),
                    allowOffscreen = parseBoolean(queryParams["allowOffscreen"]) ?: true,
                )
            }.getOrNull()

        private fun tryCreateExpand(queryParams: Map<String, String>): Expand {
            val uri = queryParams["url"]?.let { runCatching { Uri.parse(it) }.getOrNull() }
            return Expand(uri)
        }

        private fun tryCreateSetOrientationProperties(queryParams: Map<String, String>): SetOrientationProperties? {
            // Both parameters are required. Only exact "true" or "false" is accepted here, and an
            // unrecognised orientation also gives null.
            val allowOrientationChange = queryParams["allowOrientationChange"]?.toBooleanStrictOrNull() ?: return null
            val forceOrientation = MraidOrientation.from(queryParams["forceOrientation"]) ?: return null
            return SetOrientationProperties(allowOrientationChange, forceOrientation)
        }

        fun from(uri: Uri): MraidJsCommand? {
            if (!uri.isMraid()) {
                return null
            }

            val queryParams = getQueryParams(uri)
            // The host is compared case-sensitively. No host or an unknown host gives null, and
            // "close" takes no parameters and reuses the single Close object.
            return uri.host?.let {
                when (it) {
                    "open" -> tryCreateOpen(queryParams)
                    "close" -> Close
                    "expand" -> tryCreateExpand(queryParams)
                    "playVideo" -> tryCreatePlayVideo(queryParams)
                    "resize" -> tryCreateResize(queryParams)
                    "setOrientationProperties" -> tryCreateSetOrientationProperties(queryParams)
                    else -> null
                }
            }
        }
    }
}
