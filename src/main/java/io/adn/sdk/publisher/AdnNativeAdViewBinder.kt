package io.adn.sdk.publisher

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

/**
 * Binds the views of a custom native ad layout.
 *
 * @param layout The root layout of your custom native ad view.
 * @param iconImageView The icon image view.
 * @param titleTextView The title text view.
 * @param bodyTextView The body text view.
 * @param starRatingViewGroup The star rating view group.
 * @param advertiserTextView The advertiser text view.
 * @param mediaContentViewGroup The media content view group for main image and video.
 * @param optionsViewGroup The option view group.
 * @param callToActionButton The call to action button.
 * @param additionalViews Additional views keyed by asset id.
 */
data class AdnNativeAdViewBinder(
    val layout: ViewGroup,
    val iconImageView: ImageView?,
    val titleTextView: TextView?,
    val bodyTextView: TextView?,
    val starRatingViewGroup: View?,
    val advertiserTextView: TextView?,
    val mediaContentViewGroup: ViewGroup?,
    val optionsViewGroup: ViewGroup?,
    val callToActionButton: Button?,
    val additionalViews: Map<Int, View>?
) {

    /**
     * Only the layout is required. Every view setter accepts null, and unset views stay null in
     * the built binder.
     */
    class Builder(private val layout: ViewGroup) {
        private var iconImageView: ImageView? = null
        private var titleTextView: TextView? = null
        private var bodyTextView: TextView? = null
        private var starRatingViewGroup: View? = null
        private var advertiserTextView: TextView? = null
        private var mediaContentViewGroup: ViewGroup? = null
        private var optionsViewGroup: ViewGroup? = null
        private var callToActionButton: Button? = null
        private val additionalViews = mutableMapOf<Int, View>()

        /**
         * Each setter returns this Builder so calls can be chained, and a later call replaces an
         * earlier value.
         */
        fun setIconImageView(view: ImageView?) = apply { this.iconImageView = view }

        fun setTitleTextView(view: TextView?) = apply { this.titleTextView = view }

        fun setBodyTextView(view: TextView?) = apply { this.bodyTextView = view }

        fun setStarRatingViewGroup(view: View?) = apply { this.starRatingViewGroup = view }

        fun setAdvertiserTextView(view: TextView?) = apply { this.advertiserTextView = view }

        fun setMediaContentViewGroup(view: ViewGroup?) = apply { this.mediaContentViewGroup = view }

        fun setOptionsViewGroup(view: ViewGroup?) = apply { this.optionsViewGroup = view }

        fun setCallToActionButton(view: Button?) = apply { this.callToActionButton = view }

        /**
         * Adding a view under an id that is already present replaces the earlier view for that id.
         */
        fun addAdditionalView(id: Int, view: View) = apply { this.additionalViews[id] = view }

        /**
         * additionalViews is never null from build; it is an empty map when no views were added.
         */
        fun build() = AdnNativeAdViewBinder(
            layout = layout,
            iconImageView = iconImageView,
            titleTextView = titleTextView,
            bodyTextView = bodyTextView,
            starRatingViewGroup = starRatingViewGroup,
            advertiserTextView = advertiserTextView,
            mediaContentViewGroup = mediaContentViewGroup,
            optionsViewGroup = optionsViewGroup,
            callToActionButton = callToActionButton,
            additionalViews = additionalViews
        )
    }
}
