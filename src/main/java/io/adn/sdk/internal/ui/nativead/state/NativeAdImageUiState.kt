/*
 * Holds a native image's fixed id and its local file path.
 */
package io.adn.sdk.internal.ui.nativead.state

internal data class NativeAdImageUiState(
    val uuid: String,
    val filePath: String,
)
