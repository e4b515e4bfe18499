/*
 * Models a scene's UI state as in progress, succeeded, or failed with the AdException that caused
 * the failure.
 */
package io.adn.sdk.internal.domain.model.ui

import io.adn.sdk.internal.domain.error.AdException

internal sealed interface SceneState {

    data object Progress : SceneState

    data object Success : SceneState

    data class Failure(val error: AdException) : SceneState
}
