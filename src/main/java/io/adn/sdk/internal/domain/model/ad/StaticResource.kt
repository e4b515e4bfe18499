/*
 * Pairs a resource string with its CreativeType, and equality is by reference, not content.
 */
package io.adn.sdk.internal.domain.model.ad

class StaticResource(
    val resource: String,
    val creativeType: CreativeType
)
