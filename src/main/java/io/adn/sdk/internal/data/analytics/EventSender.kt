/*
 * Sends analytics tracking events in batches on an IO coroutine. Each enqueued event is merged
 * with any events left in the shared queue, and the queue is emptied under its lock. The merged
 * batch is then mapped with privacy-filtered device info, app info and mediation type, and posted
 * to the remote source. If sending fails, the whole batch goes back into the queue.
 */
package io.adn.sdk.internal.data.analytics

import io.adn.sdk.internal.data.service.NetworkStatusService
import io.adn.sdk.internal.data.source.api.local.LocalDataSource
import io.adn.sdk.internal.data.source.api.remote.RemoteDataSource
import io.adn.sdk.internal.data.source.mapper.mapToTrackingEventBody
import io.adn.sdk.internal.domain.model.analytics.TrackingEvent
import io.adn.sdk.internal.domain.model.analytics.TrackingEventName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class EventSender(
    private val remote: RemoteDataSource,
    private val local: LocalDataSource,
    val networkService: NetworkStatusService
) {
    val eventsQueue: MutableList<TrackingEvent> = mutableListOf()

    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.IO + job)

    fun enqueueEvent(event: TrackingEvent) {
        scope.launch {
            if (event.name == TrackingEventName.AD_ERROR) {
                // Only AD_ERROR events get a connectivity stamp, and it is taken when the
                // coroutine runs, not when enqueueEvent is called.
                event.connectivity = networkService.currentConnectionType()
            }
            val sendEvents = mutableListOf<TrackingEvent>()
            // Copying and clearing under the same lock means a queued event is taken by only one
            // launched coroutine, so concurrent sends do not post it twice.
            synchronized(eventsQueue) {
                sendEvents += eventsQueue
                sendEvents += event
                eventsQueue.clear()
            }
            // Failed events go back into the queue and are retried with the next event
            sendEvent(sendEvents).onFailure {
                synchronized(eventsQueue) { eventsQueue += sendEvents }
            }
            sendEvents.clear()
        }
    }

    private suspend fun sendEvent(
        events: List<TrackingEvent>
    ): Result<Unit> = runCatching {
        // Device system info is included only when the privacy settings allow it; otherwise each
        // body is built with null.
        val systemInfo = if (local.externalData.privacyInfo.canSendDeviceInfo()) local.systemInfo else null
        val mediationType = local.externalData.mediationType.value
        val appInfo = local.appInfo
        val requestBody = events.map { event ->
            mapToTrackingEventBody(event, systemInfo, appInfo, mediationType)
        }
        remote.sendTrackingEvents(requestBody)
    }
}
