/*
 * Parses the lowercase MRAID orientation strings into the enum. from gives null for anything else,
 * including null or "Portrait".
 */
package io.voodoo.adn.sdk.internal.core.mraid.model

/**
 * Representation of MRAID supported orientation.
 */
internal enum class MraidOrientation {
    Portrait,
    Landscape,
    None,
    ;

    companion object {
        fun from(string: String?): MraidOrientation? =
            when (string) {
                "portrait" -> Portrait
                "landscape" -> Landscape
                "none" -> None
                else -> null
            }
    }
}
