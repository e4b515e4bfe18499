/*
 * A contract for types that expose a String key.
 */
package io.adn.sdk.internal.common.model

internal interface KeyedEnum {
    val key: String
}
