/*
 * Wraps a FlowCollector so that only true values reach it; the unchecked casts assume both sides
 * carry Boolean.
 */
package io.voodoo.adn.xenoss.internal.vast.render.linear

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards only `true` values to the downstream collector.
 */
@Suppress("UNCHECKED_CAST")
internal class TrueFilterCollector<in T>(
    private val downstream: FlowCollector<*>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Values must be Boolean at runtime, otherwise the cast throws; false is dropped.
        if (value as Boolean) {
            (downstream as FlowCollector<T>).emit(value)
        }
    }
}
