/*
 * Contract for objects that release their resources through a single destroy call.
 */
package io.voodoo.adn.sdk.internal.core

internal interface Destroyable {
    fun destroy()
}
