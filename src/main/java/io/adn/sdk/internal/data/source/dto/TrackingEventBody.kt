package io.adn.sdk.internal.data.source.dto

import kotlinx.serialization.Serializable

/**
 * Tracking event payload.
 *
 * Snake_case property names are explicit so the serialized keys match the
 * wire names directly. Required fields cover envelope identity, mediation,
 * schema_id and the common device-context slots; optional event-specific
 * fields sit at the bottom and are skipped when left at their null default.
 */
@Serializable
internal data class TrackingEventBody(
    val id: String,
    val created_at: String,
    val name: String,
    val schema_id: String,
    val bundle_id: String,
    val app_version: String,
    val sdk_version: String,
    val mediation: String,
    val os_version: String?,
    val device_model: String?,
    val device_manufacturer: String?,
    val connectivity: String?,
    val locale: String?,
    val platform: String = "android",

    // ─── Optional, event-specific ─────────────────────────────────────────
    var format: String? = null,
    var bid_id: String? = null,
    var bid_token: String? = null,
    var bpeextra: String? = null,
    var error_type: String? = null,
    var error_desc: String? = null,
    var loading_time: Long? = null,
    var time_since_show: Long? = null,
    var asset_render_state: String? = null,
    var is_skipped: Int? = null,
    var asset_type: String? = null,
    var click_x: Int? = null,
    var click_y: Int? = null,
    var layout_w: Int? = null,
    var layout_h: Int? = null,
    /** Close affordance X position. */
    var close_x: Int? = null,
    /** Close affordance Y position. */
    var close_y: Int? = null,
    /** Close affordance size. */
    var close_size: Int? = null,
)
