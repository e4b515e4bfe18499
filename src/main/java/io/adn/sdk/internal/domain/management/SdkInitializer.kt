/*
 * Keeps the SDK's initialization status in two holders, an atomic reference and a state flow.
 * Waiting reads only the flow, so a status written only to the atomic reference never wakes a
 * waiter.
 */
package io.adn.sdk.internal.domain.management

import io.adn.sdk.publisher.AdnInitializationStatus
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

/** Holds the SDK's initialization status. */
internal interface SdkInitializer {
    val status: AtomicReference<AdnInitializationStatus>
    val statusFlow: MutableStateFlow<AdnInitializationStatus>

    /** Waits while initialization runs; gives the status it ends in (or NotInitialized if none started). */
    suspend fun awaitInitializationComplete(): AdnInitializationStatus =
        statusFlow.first { it != AdnInitializationStatus.Initializing }
}

/**
 * One shared holder for the whole process; both holders start at NotInitialized.
 */
internal object DefaultSdkInitializer : SdkInitializer {
    override val status = AtomicReference(AdnInitializationStatus.NotInitialized)
    override val statusFlow = MutableStateFlow(AdnInitializationStatus.NotInitialized)
}
