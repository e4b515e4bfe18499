/*
 * Models the three kinds of companion resource; content() returns the URL for Static and IFrame,
 * and the markup for Html.
 */
package io.voodoo.adn.sdk.internal.core.vast.model

/**
 * A companion's creative: an image or other file by URL, HTML markup, or a page for an iframe.
 */
internal sealed class VastResource {
    abstract fun content(): String

    class Static(val url: String, val creativeType: String?) : VastResource() {
        override fun content() = url
        /**
         * True only for a non-null MIME type that starts with image/, in any case; a null type
         * gives false.
         */
        fun isImageResource() = creativeType?.startsWith("image/", ignoreCase = true) == true
    }

    class Html(val html: String) : VastResource() {
        override fun content() = html
    }

    class IFrame(val url: String) : VastResource() {
        override fun content() = url
    }
}
