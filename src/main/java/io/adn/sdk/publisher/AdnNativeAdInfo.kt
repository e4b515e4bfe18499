package io.adn.sdk.publisher

import android.net.Uri
import android.view.View

/**
 * This interface is used to display a native ad with your own layout.
 */
interface AdnNativeAdInfo {

    /**
     * Each text member is null when the ad lacks that asset.
     */
    val title: String?

    val body: String?

    val advertiser: String?

    /**
     * Returns the aspect ratio of the ad's main content, which can either be a video or an image.
     * The aspect ratio is defined as the width-to-height ratio of the content. It returns `0f` if neither a video nor an image is available.
     *
     * Use the [mainImage] & [mediaView] members to get the specific content.
     */
    val contentAspectRatio: Float

    /**
     * Returns null when the id matches no asset or the asset holds no text.
     */
    fun getTextAsset(id: Int): String?

    fun getImageAsset(id: Int): Uri?

    /**
     * Call To Action
     */
    val callToAction: String?

    val icon: Uri?

    val mainImage: Uri?

    /**
     * The main video content, or `null` if no video asset is available.
     *
     * Note: the SDK does not implement its own video player.
     * This method returns a [View] you can use to play. You are responsible for choosing and managing the video player &
     * handling its lifecycle methods.
     */
    val mediaView: View?

    /**
     * The privacy content, or `null` if no privacy asset is available.
     */
    val privacyView: View?

}
