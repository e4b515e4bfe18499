/*
 * Binds a native ad's assets onto views supplied by the publisher, hosts the main media in a
 * Compose view, and turns clicks, visibility checks and player callbacks into tracking calls,
 * audio focus changes and UI state. bind is the entry point: it fills text and image views,
 * replaces the media container's content, wires click listeners, and then emits Shown and tries
 * the impression trackers. Events leave through a shared flow that is emitted on the controller's
 * scope. The media composable reads uiState, which the mute, play, playback and visibility paths
 * update. destroy cancels that scope, so events, icon loads and the visibility poll started
 * afterwards never run.
 */
package io.adn.sdk.internal.ui.nativead

import android.app.Activity
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import io.adn.sdk.internal.common.model.Destroyable
import io.adn.sdk.internal.data.service.AudioService
import io.voodoo.adn.sdk.internal.core.shared.kit.ExternalLinkHandler
import io.adn.sdk.internal.domain.analytics.AdTracker
import io.adn.sdk.internal.domain.analytics.AdVideoTracker
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.model.ad.NativeAdEvent
import io.adn.sdk.internal.domain.model.ui.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.ui.nativead.compose.NativeAdMediaContent
import io.adn.sdk.internal.ui.nativead.model.NativeAdPublicInfo
import io.adn.sdk.internal.ui.nativead.model.NativeAdUiState
import io.adn.sdk.internal.ui.common.webview.openInAppBrowser
import io.adn.sdk.internal.ui.utils.addViewWithMatchParent
import io.adn.sdk.internal.ui.utils.destroyAndClearViews
import io.adn.sdk.internal.ui.utils.getVisiblePercent
import io.adn.sdk.internal.ui.utils.setImageFile
import io.adn.sdk.publisher.AdnNativeAdViewBinder
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The default scope runs on the Main dispatcher, so the view work inside launched coroutines (icon
 * loading, visibility polling) happens on the UI thread.
 */
internal class NativeAdController(
    private val activity: Activity,
    private val ad: NativeAdEntity,
    private val tracker: AdTracker,
    private val videoTracker: AdVideoTracker?,
    private val audioService: AudioService,
    private val linkNavigator: ExternalLinkHandler,
    private val inAppBrowserLauncher: AdnInAppBrowserLauncher?,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : Destroyable {
    /**
     * Handle of the visibility poll, kept so a rebind or destroy can cancel it.
     */
    private var visibilityChecker: Job? = null

    /**
     * These flags are set only when tracker.track returns true, so a failed attempt is retried on
     * the next display or click, and a successful one is never repeated.
     */
    private var isImpressionTracked = false
    private var isClickTracked = false

    private val adPublicInfo = NativeAdPublicInfo(activity, ad)

    /**
     * This uses the default MutableSharedFlow, with no replay, so an event emitted while nobody
     * collects adEvent is lost rather than queued.
     */
    private val _adEvent = MutableSharedFlow<NativeAdEvent>()
    val adEvent: Flow<NativeAdEvent> = _adEvent

    /**
     * The state starts with the main video and image files from the ad, and the other fields keep
     * their defaults until the callbacks change them.
     */
    private val _uiState = MutableStateFlow(
        NativeAdUiState(
            videoFile = ad.mainVideo?.file,
            imageFile = ad.mainImage?.file,
        ),
    )
    val uiState: StateFlow<NativeAdUiState> = _uiState.asStateFlow()

    fun adInfo(): NativeAdPublicInfo = adPublicInfo

    /**
     * onAdDisplayed runs last, so Shown and Impression fire only after every binding step
     * succeeded. Any exception skips them and takes the failure path.
     */
    fun bind(binder: AdnNativeAdViewBinder) {
        runCatching {
            bindTitle(binder.titleTextView, ad.title)
            bindIcon(binder.iconImageView, ad.icon)
            bindText(binder.bodyTextView, ad.body)
            bindText(binder.advertiserTextView, ad.advertiser)
            bindText(binder.callToActionButton, ad.cta)
            bindMediaContent(binder.mediaContentViewGroup)
            bindPrivacyOptions(binder.optionsViewGroup, ad.privacy)
            setupClickListeners(binder)
            bindExtraViews(ad, binder.additionalViews)
            onAdDisplayed()
        }.onFailure {
            // Destroyed once the Error event is delivered, since destroy cancels the scope it is sent on.
            emitEvent(NativeAdEvent.Error()).invokeOnCompletion { destroy() }
        }
    }

    /**
     * runCatching keeps a second call from throwing, for example a destroy from the publisher
     * after the bind failure path has already destroyed.
     */
    override fun destroy() {
        runCatching {
            scope.cancel()
            stopVisibilityChecker()
        }
    }

    /**
     * Unmuting requests audio focus and muting abandons it, whatever the playback state.
     */
    fun onMuteToggle(isMuted: Boolean) {
        _uiState.update { it.copy(isMuted = isMuted) }
        handleAudioFocus(!isMuted)
        videoTracker?.trackMuteState(isMuted)
    }

    fun onPlayToggle(shouldPlay: Boolean) {
        _uiState.update { it.copy(shouldPlay = shouldPlay) }
    }

    /**
     * Only Paused stores its lastPosition, and every other state leaves the stored position as it
     * is.
     */
    fun onPlaybackStateChange(state: VideoState) {
        when (state) {
            is VideoState.Paused -> _uiState.update { it.copy(lastPosition = state.lastPosition) }
            else -> {}
        }
        // Focus is held only while the video is Playing and unmuted. For example, Playing with
        // isMuted false requests focus, while Paused or a muted Playing abandons it.
        handleAudioFocus(state is VideoState.Playing && !_uiState.value.isMuted)
        videoTracker?.trackPlaybackState(state)
    }

    fun onPlayerProgress(progress: PlaybackProgress) {
        videoTracker?.trackProgress(progress)
    }

    /**
     * Keys are asset ids looked up in the ad. A view whose type does not fit the asset becomes
     * null through the as? cast and is left untouched, and other asset kinds are ignored.
     */
    private fun bindExtraViews(
        adModel: NativeAdEntity,
        additionalViews: Map<Int, View>?,
    ) {
        additionalViews?.forEach { (id, view) ->
            when (val asset = adModel.getAssetById(id)) {
                is NativeAdAsset.Data -> bindText(view as? TextView, asset)
                is NativeAdAsset.Image -> bindIcon(view as? ImageView, asset)
                is NativeAdAsset.Title -> bindTitle(view as? TextView, asset)
                else -> Unit
            }
        }
    }

    /**
     * A null image still reaches setImageFile as a null file.
     */
    private fun bindIcon(view: ImageView?, image: NativeAdAsset.Image?) {
        view?.apply {
            scope.launch {
                setImageFile(image?.file)
            }
        }
    }

    /**
     * Old children are destroyed first, so a rebind never stacks two media views. If the container
     * is not yet in a window, the new composition is disposed at once. Otherwise it is disposed
     * when the container detaches.
     */
    private fun bindMediaContent(container: ViewGroup?) {
        container?.apply {
            destroyAndClearViews()
            val composeView = createComposeView()
            addViewWithMatchParent(composeView)
            startMediaVisibilityObserver(composeView)
            if (isAttachedToWindow) {
                attachDisposeOnWindowDetach(composeView)
            } else {
                composeView.disposeComposition()
            }
        }
    }

    /**
     * Clicks inside the composable go through the same onAdClick path as the layout and CTA.
     */
    private fun createComposeView(): ComposeView = ComposeView(activity).apply {
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
        setContent { NativeAdMediaContent(viewModel = createMediaViewModel(), onClicked = ::onAdClick) }
    }

    /**
     * A video wins over an image. With neither, an anonymous view model that relies on the
     * interface defaults is used.
     */
    private fun createMediaViewModel(): NativeMediaViewModel =
        ad.mainVideo?.let { NativeVideoMediaViewModel(this, activity, it, scope) }
            ?: ad.mainImage?.let { NativeImageMediaViewModel(it) }
            ?: object : NativeMediaViewModel {}

    /**
     * The listener removes itself on the first detach, so it disposes the composition only once.
     */
    private fun ViewGroup.attachDisposeOnWindowDetach(composeView: ComposeView) {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
            }

            override fun onViewDetachedFromWindow(v: View) {
                removeOnAttachStateChangeListener(this)
                composeView.disposeComposition()
            }
        })
    }

    /**
     * An empty child view is added only when privacy data exists, and only then is the click
     * listener installed.
     */
    private fun bindPrivacyOptions(viewGroup: ViewGroup?, privacyData: NativeAdAsset.Data?) {
        viewGroup?.apply {
            removeAllViews()
            privacyData?.let {
                addView(View(activity))
                setOnClickListener { onPrivacyClick() }
            }
        }
    }

    /**
     * Null data clears the text to an empty string. The value is parsed as HTML in legacy mode,
     * and the optional ext colors tint the background and the compound drawables.
     */
    private fun bindText(view: TextView?, data: NativeAdAsset.Data?) {
        view?.apply textView@{
            text = data?.value?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) } ?: ""
            data?.ext?.apply {
                backgroundColor?.let {
                    ViewCompat.setBackgroundTintList(this@textView, ColorStateList.valueOf(it))
                }

                textColor?.let {
                    setTextColor(it)
                    TextViewCompat.setCompoundDrawableTintList(this@textView, ColorStateList.valueOf(it))
                }
            }
        }
    }

    private fun bindTitle(view: TextView?, title: NativeAdAsset.Title?) {
        view?.apply {
            text = title?.text ?: ""
        }
    }

    /**
     * The Job is returned so that bind's failure path can wait for delivery before destroying.
     */
    private fun emitEvent(event: NativeAdEvent) = scope.launch { _adEvent.emit(event) }

    private fun handleAudioFocus(requestFocus: Boolean) {
        if (requestFocus) audioService.requestAudioFocus() else audioService.abandonAudioFocus()
    }

    /**
     * ClickThrough is emitted on every click, but click trackers count only until one track call
     * succeeds. The URL opens in the in-app browser when a launcher was given, and otherwise
     * through the external link handler.
     */
    private fun onAdClick() {
        if (!isClickTracked && tracker.track(ad.link.clickTrackers)) {
            isClickTracked = true
        }
        emitEvent(NativeAdEvent.ClickThrough)
        inAppBrowserLauncher?.let { openInAppBrowser(activity, ad.link.url, it) } ?: linkNavigator.open(ad.link.url)
    }

    /**
     * Shown fires on every successful bind, while Impression follows only the first successful
     * impression tracking.
     */
    private fun onAdDisplayed() {
        emitEvent(NativeAdEvent.Shown)
        if (!isImpressionTracked && tracker.track(ad.impressionTrackers)) {
            isImpressionTracked = true
            emitEvent(NativeAdEvent.Impression)
        }
    }

    /**
     * The privacy link always goes through the external link handler, even when an in-app browser
     * launcher exists.
     */
    private fun onPrivacyClick() = linkNavigator.open("https://www.adnetwork.example/privacy")

    private fun setupClickListeners(binder: AdnNativeAdViewBinder) {
        binder.layout.setOnClickListener { onAdClick() }
        binder.callToActionButton?.setOnClickListener { onAdClick() }
    }

    /**
     * Only video ads are polled, so an image ad never changes isVisibilityThresholdMet.
     */
    private fun startMediaVisibilityObserver(composeView: ComposeView) {
        ad.mainVideo ?: return
        startVisibilityChecker(composeView)
    }

    // Polls the media view and publishes visibility changes to the UI state.
    private fun startVisibilityChecker(composeView: View) {
        // Cancelling the previous poll keeps at most one checker running after repeated binds.
        visibilityChecker?.cancel()
        visibilityChecker = scope.launch {
            var wasThresholdMet = false
            while (isActive) {
                // The first check comes only after one interval, so the threshold reads as unmet
                // for at least 600 ms.
                delay(DEFAULT_VISIBILITY_CHECK_INTERVAL)
                // An unknown visible fraction counts as 0. For example, 0.79 gives false and 0.8
                // gives true.
                val shouldPlay = (composeView.getVisiblePercent() ?: 0f) >= DEFAULT_PLAY_VISIBILITY_PERCENT
                // State is written only when the result flips, so steady visibility does not
                // re-emit uiState every 600 ms.
                if (shouldPlay != wasThresholdMet) {
                    wasThresholdMet = shouldPlay
                    updateUiState { it.copy(isVisibilityThresholdMet = wasThresholdMet) }
                }
            }
        }
    }

    private fun stopVisibilityChecker() {
        visibilityChecker?.cancel()
    }

    private fun updateUiState(update: (NativeAdUiState) -> NativeAdUiState) {
        _uiState.update(update)
    }

    companion object {
        /**
         * This is a fraction of the view's area, so 0.8 means 80 percent.
         */
        private const val DEFAULT_PLAY_VISIBILITY_PERCENT = .8F
        /**
         * The interval between visibility checks, in milliseconds, as used by delay.
         */
        private const val DEFAULT_VISIBILITY_CHECK_INTERVAL = 600L
    }
}
