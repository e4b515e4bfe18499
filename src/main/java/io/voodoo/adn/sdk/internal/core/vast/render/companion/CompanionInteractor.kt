package io.voodoo.adn.sdk.internal.core.vast.render.companion

// What the View needs from the Controller
// (callbacks that the View triggers on the Controller)
internal interface CompanionInteractor {

    fun onPrivacyClick()

    /**
     * onClickThrough is a no-op in the controller when the companion has no click-through URL.
     */
    fun onClickThrough()
    fun onDismiss()
    fun onDisplayed()
    fun onError(error: String?)
}
