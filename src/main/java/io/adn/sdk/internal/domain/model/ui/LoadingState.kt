/*
 * Names each stage of a load, paired with a fixed string label.
 */
package io.adn.sdk.internal.domain.model.ui

internal enum class LoadingState(
    val value: String,
) {
    NONE("not_started"),
    PROGRESS("in_progress"),
    SUCCESS("success"),
    FAIL("failed"),
}
