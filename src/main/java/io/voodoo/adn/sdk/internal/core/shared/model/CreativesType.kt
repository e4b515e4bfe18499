/*
 * Lists the three creative formats an ad can carry: VAST, MRAID or static.
 */
package io.voodoo.adn.sdk.internal.core.shared.model

enum class CreativesType {
    VAST, MRAID, STATIC
}
