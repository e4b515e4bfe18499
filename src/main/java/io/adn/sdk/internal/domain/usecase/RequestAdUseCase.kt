/*
 * Starts an ad load on a coroutine and reports the outcome to a callback: the repository is asked
 * with the fixed default timeout, then data goes to onAdLoaded or an AdException to
 * onAdLoadFailed.
 */
package io.adn.sdk.internal.domain.usecase

import android.app.Activity
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.error.LoadError
import io.adn.sdk.internal.domain.interfaces.AdRequestCallback
import io.adn.sdk.internal.domain.repository.AdRepository
import io.adn.sdk.internal.domain.utils.Constants
import io.adn.sdk.publisher.AdnAdRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class RequestAdUseCase(
    private val repository: AdRepository,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO),
) {
    operator fun invoke(
        activity: Activity,
        request: AdnAdRequest,
        callback: AdRequestCallback,
    ) {
        // invoke returns at once; the callback later runs on the scope's dispatcher, by default an
        // IO thread, not the caller's thread.
        scope.launch {
            val loadTimeout = Constants.DEFAULT_LOAD_TIMEOUT_MS
            val result = repository.requestAd(activity, request, loadTimeout)
            // A failure that is already an AdException passes through unchanged; any other
            // throwable is wrapped as UnknownLoadError, keeping its message.
            result.fold(
                onSuccess = {
                    callback.onAdLoaded(it)
                },
                onFailure = { throwable ->
                    val exception =
                        (throwable as? AdException)
                            ?: AdException(error = LoadError.UnknownLoadError, message = throwable.message)
                    callback.onAdLoadFailed(exception)
                },
            )
        }
    }
}
