package io.adn.sdk.internal.data.service

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens an ad's link outside the app. */
internal class ExternalLinkNavigator(private val context: Context) {
    fun open(url: String): Boolean = runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }.isSuccess
}
