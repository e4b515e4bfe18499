/*
 * Groups the string constants for diagnostic reporting in one internal object so that callers
 * share the same spellings. Entries such as error_name, duration and scene_index look like
 * attribute keys, while the SOURCE_*_TYPE and SCENE_TYPE_* entries hold short lowercase values,
 * and EVENT_START, EVENT_SUCCESS and EVENT_FAILURE hold start, success and failure.
 */
package io.adn.sdk.internal.domain.constants

internal object DiagnosticConstants {
    const val SOURCE = "source"
    const val SOURCE_USER_TYPE = "user"
    const val SOURCE_SYSTEM_TYPE = "system"
    const val SOURCE_END_CARD = "endcard"
    const val AUTO_CLOSED = "auto_closed"
    const val ERROR_NAME = "error_name"
    const val ERROR_DESCRIPTION = "error_description"
    const val DURATION = "duration"
    const val EVENT_START = "start"
    const val EVENT_SUCCESS = "success"
    const val EVENT_FAILURE = "failure"
    const val AD_TYPE = "ad_type"
    const val SHOW_STARTED = "show_started"
    const val IS_CLICKTHROUGH = "is_clickthrough"

    const val BID_TOKEN = "bid_token"
    const val BID_ID = "bid_id"
    const val BPE_EXTRA = "bpe_extra"
    const val ASSET_ID = "asset_id"
    const val INIT_STARTED = "init_started"
    // Scene-related constants
    const val SCENE_INDEX = "scene_index"
    const val SCENE_EXPECTED_COUNT = "scene_expected_count"
    const val SCENE_TYPE = "scene_type"
    const val SCENE_TYPE_VIDEO = "video"
    const val SCENE_TYPE_IMAGE = "image"
    const val SCENE_TYPE_HTML = "html"
}
