/*
 * Internal enum with two ad loading strategies, visible only within this module.
 */
package io.adn.sdk.internal.domain.model.ad

internal enum class AdLoadingStrategy {
    MainFirst, InParallel
}
