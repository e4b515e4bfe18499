/*
 * Maps each event kind to the string in value; AD_ERROR covers both load and show failures.
 */
package io.adn.sdk.internal.domain.model.analytics

enum class TrackingEventName(val value: String) {
    AD_LOADED("sdk_loaded"),
    AD_SHOWN("sdk_shown"),
    AD_CLICK("sdk_click"),
    AD_TRANSITION("sdk_transition"),
    END_SCREEN_TRANSITION("sdk_end_screen_transition"),
    AD_CLOSE("sdk_close"),
    AD_ERROR("sdk_error")
}
