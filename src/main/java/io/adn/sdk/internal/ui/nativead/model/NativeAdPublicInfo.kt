/*
 * Adapts an internal NativeAdEntity to the public AdnNativeAdInfo interface, reading each value
 * from the entity on every access rather than caching it. Asset files are turned into file Uris,
 * and views are built from the held context only when the matching asset exists.
 */
package io.adn.sdk.internal.ui.nativead.model

import android.content.Context
import android.net.Uri
import android.view.View
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.publisher.AdnNativeAdInfo

internal data class NativeAdPublicInfo(
    private val context: Context,
    private val ad: NativeAdEntity
) : AdnNativeAdInfo {
    override val title: String?
        get() = ad.title?.text

    override val body: String?
        get() = ad.body?.value

    override val advertiser: String?
        get() = ad.advertiser?.value

    /**
     * A video's ratio takes precedence over an image's; with neither, 0f is returned.
     */
    override val contentAspectRatio: Float
        get() = ad.mainVideo?.aspectRatio ?: ad.mainImage?.aspectRatio ?: 0f

    override val callToAction: String?
        get() = ad.cta?.value

    override val icon: Uri?
        get() = ad.icon?.file?.let { Uri.fromFile(it) }

    /**
     * Only Data and Title assets yield text; any other lookup result gives null.
     */
    override fun getTextAsset(id: Int): String? =
        when(val asset = ad.getAssetById(id)) {
            is NativeAdAsset.Data -> asset.value
            is NativeAdAsset.Title -> asset.text
            else -> null
        }

    override fun getImageAsset(id: Int): Uri? =
        (ad.getAssetById(id) as? NativeAdAsset.Image)?.file?.let { Uri.fromFile(it) }

    override val mainImage: Uri?
        get() = ad.mainImage?.file?.let { Uri.fromFile(it) }

    /**
     * Each access builds a new, empty View, so callers get a different instance every time.
     */
    override val mediaView: View?
        get() = if (ad.mainVideo != null) View(context) else null

    override val privacyView: View?
        get() = if (ad.privacy != null) View(context) else null
}
