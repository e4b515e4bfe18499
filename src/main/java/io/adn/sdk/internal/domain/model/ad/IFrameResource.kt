/*
 * Wraps one resource string; without data, two instances with equal text are unequal.
 */
package io.adn.sdk.internal.domain.model.ad

class IFrameResource(
    val resource: String,
)
