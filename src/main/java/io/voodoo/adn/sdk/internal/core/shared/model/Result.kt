/*
 * Each branch fixes the unused type parameter to Nothing, so Success and Failure fit any Result.
 */
package io.voodoo.adn.sdk.internal.core.shared.model

/**
 * A value, or a failure carrying its reason.
 */
sealed class Result<out S, out F> {
    class Success<out S>(val value: S) : Result<S, Nothing>()
    class Failure<out F>(val value: F) : Result<Nothing, F>()
}
