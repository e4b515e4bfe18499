/*
 * Declares a single destroy call for objects that can be torn down.
 */
package io.adn.sdk.internal.common.model

internal interface Destroyable {
    fun destroy()
}
