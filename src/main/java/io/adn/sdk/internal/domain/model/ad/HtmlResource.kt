/*
 * Wraps one resource string, and as a plain class it compares by reference.
 */
package io.adn.sdk.internal.domain.model.ad

class HtmlResource(
    val resource: String,
)
