package io.adn.sdk.internal

/** Fires the playback trackers through [TrackerSender]. */
internal class PlaybackTrackingController(
  private val assetUri: String,
  private val tracking: TrackingEvents,
  private val trackerSender: TrackerSender,
) {
  private var timeEventIndex = 0
  private var percentEventIndex = 0
  private var playheadPosition = 0

  /** Sends the trackers reached at the current playback position. */
  fun onProgress(progress: PlaybackProgress) {
    // Truncated to whole units, so time offsets are compared against the floor of the position.
    playheadPosition = progress.position.toInt()
    // Truncated, not rounded: a fraction of 0.249 gives 24, so a 25% tracker waits for the next
    // update.
    val percentComplete = (progress.fraction() * 100).toInt()

    // Everything reached in this update is collected so the sender is called at most once per
    // progress update.
    val pending = mutableListOf<String>()

    // Percent trackers fire in order until the first one not yet reached.
    for (i in percentEventIndex..<tracking.percentTrackers.size) {
      val tracker = tracking.percentTrackers[i]
      // Assumes ascending percent order; a later, lower tracker is not reached until the one
      // before it fires.
      if (tracker.percent > percentComplete) break
      pending += tracker.url
      // The index persists between calls, so each percent tracker fires at most once.
      percentEventIndex++
    }

    // Every remaining time tracker whose offset has been reached fires.
    for (i in timeEventIndex..<tracking.timeTrackers.size) {
      val tracker = tracking.timeTrackers[i]
      if (tracker.offset <= playheadPosition) {
        pending += tracker.url
        timeEventIndex++
      }
    }

    // Nothing is sent when no tracker was reached in this update.
    if (pending.isNotEmpty()) {
      val macros =
        mapOf(
          "CONTENTPLAYHEAD" to playheadPosition.toString(),
          "ASSETURI" to assetUri,
        )
      trackerSender.send(pending, macros)
    }
  }

  /**
   * Sends the state trackers: [TrackingEvents.startTrackers] when [started], else [TrackingEvents.stopTrackers].
   * Errors are ignored.
   */
  fun fireStateTrackers(started: Boolean) {
    // Failures from the sender are swallowed here, unlike in onProgress.
    runCatching {
      val trackers = if (started) tracking.startTrackers else tracking.stopTrackers
      // The playhead is the last position seen by onProgress, or 0 if none has arrived yet.
      val macros =
        mapOf(
          "CONTENTPLAYHEAD" to playheadPosition.toString(),
          "ASSETURI" to assetUri,
        )
      trackerSender.send(trackers, macros)
    }
  }
}
