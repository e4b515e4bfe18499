/*
 * Scene loading updates keyed by uuid: progress, or an end carrying a Result.
 */
package io.adn.sdk.internal.domain.model.ad

internal sealed interface SceneLoad {
    val uuid: String
    data class Progress(override val uuid: String) : SceneLoad
    data class End(override val uuid: String, val result: Result<Any?>) : SceneLoad
}
