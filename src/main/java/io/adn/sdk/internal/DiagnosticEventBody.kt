/*
 * Holds one serializable diagnostic event whose Kotlin property names are used as the wire keys,
 * since no serial names are set. The secondary constructor takes camel-case values from the call
 * site and fills name, schema_id, sdk_version, os_name and os_sdk_version from the companion
 * constants. It also fixes is_simulator to false.
 */
package io.adn.sdk.internal

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/** The payload of a diagnostic event (schema v0.2). */
@Serializable
internal data class DiagnosticEventBody(
  val id: String,
  val name: String,
  val schema_id: String,
  val created_at: String,
  val event_type: String,
  val device_model: String,
  val app_version: String,
  val bundle_id: String,
  val sdk_version: String,
  val os_version: String,
  val os_name: String,
  val os_sdk_version: String,
  val extra_init_debug: String?,
  val is_simulator: Boolean,
  val bid_id: String?,
  val campaign_id: String?,
  val init_started: String?,
  val session_id: String?,
  val ad_type: String?,
  val mediation: String?,
  val tags: Map<String, JsonPrimitive>,
) {
  /**
   * Callers of this constructor cannot set the constant fields or is_simulator. Tags arrive as a
   * LinkedHashMap, so they keep their insertion order, and are stored as the plain Map property.
   */
  constructor(
    id: String,
    createdAt: String,
    eventType: String,
    deviceModel: String,
    appVersion: String,
    bundleId: String,
    osVersion: String,
    extraInitDebug: String?,
    bidId: String?,
    campaignId: String?,
    initStarted: String?,
    sessionId: String?,
    adType: String?,
    mediation: String?,
    tags: LinkedHashMap<String, JsonPrimitive>,
  ) : this(
    id = id,
    name = NAME,
    schema_id = SCHEMA_ID,
    created_at = createdAt,
    event_type = eventType,
    device_model = deviceModel,
    app_version = appVersion,
    bundle_id = bundleId,
    sdk_version = SDK_VERSION,
    os_version = osVersion,
    os_name = OS_NAME,
    os_sdk_version = OS_SDK_VERSION,
    extra_init_debug = extraInitDebug,
    is_simulator = false,
    bid_id = bidId,
    campaign_id = campaignId,
    init_started = initStarted,
    session_id = sessionId,
    ad_type = adType,
    mediation = mediation,
    tags = tags,
  )

  /**
   * These values are private, so they can only change here, and each change affects every event
   * built through the secondary constructor. OS_SDK_VERSION is a fixed string and is not read from
   * the running device.
   */
  companion object {
    private const val NAME = "sdk_diagnostic"
    private const val SDK_VERSION = "4.31.0-rc1"
    private const val OS_NAME = "android"
    private const val OS_SDK_VERSION = "36"
    private const val SCHEMA_ID = "v0.2"
  }
}
