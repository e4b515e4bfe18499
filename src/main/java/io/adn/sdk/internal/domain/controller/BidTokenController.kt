/*
 * Delivers a bid token for a placement only after SDK initialization finishes. invoke launches a
 * coroutine on the injected scope, an IO-dispatcher scope by default, and waits for the
 * initializer's status. It then either hands the placement and callback to the module's bid token
 * use case or completes the callback with an init error, so the result always arrives through the
 * callback.
 */
package io.adn.sdk.internal.domain.controller

import io.adn.sdk.internal.data.utils.bidTokenError
import io.adn.sdk.internal.SdkModuleHolder
import io.adn.sdk.internal.domain.error.InitError
import io.adn.sdk.internal.domain.management.DefaultSdkInitializer
import io.adn.sdk.internal.domain.management.SdkInitializer
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnBidTokenCallback
import io.adn.sdk.publisher.AdnInitializationStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class BidTokenController(
    private val placement: AdnAdPlacement,
    private val callback: AdnBidTokenCallback,
    private val sdkInitializer: SdkInitializer = DefaultSdkInitializer,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
) {
    operator fun invoke() {
        scope.launch {
            // Suspends until initialization completes; any status other than Success takes the
            // error branch.
            val status = sdkInitializer.awaitInitializationComplete()
            if (status == AdnInitializationStatus.Success) {
                // sdkModule is read only after Success, so it is never touched while
                // initialization is pending or failed.
                SdkModuleHolder.sdkModule.bidTokenUseCase.invoke(placement, callback)
            } else {
                callback.onComplete(InitError.SdkInitError.bidTokenError())
            }
        }
    }
}
