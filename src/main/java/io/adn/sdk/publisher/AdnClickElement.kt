/*
 * Names the clickable parts of an ad as singleton data objects.
 */
package io.adn.sdk.publisher

/** The part of an ad the user clicked. */
sealed interface AdnClickElement {
    data object Cta : AdnClickElement
    data object MainMedia : AdnClickElement
    data object Close : AdnClickElement
    data object GoToStore : AdnClickElement
}
