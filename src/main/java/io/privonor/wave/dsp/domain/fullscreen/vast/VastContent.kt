/*
 * Holds a VAST media file's details, read through getters.
 */
package io.privonor.wave.dsp.domain.fullscreen.vast

/**
 * Serves only as a namespace for Media and holds no state.
 */
class VastContent {
    /** A VAST media file: its URL, the path of a local copy when there is one, and its duration. */
    class Media(
        private val url: String?,
        private val localPath: String? = null,
        private val durationMs: Int? = null
    ) {
        fun url(): String? = url
        fun localPath(): String? = localPath
        fun durationMs(): Int? = durationMs
    }
}
