/*
 * Holds the URI, data source factory and load control that ExoPlayerFactory.createAndPrepare
 * takes.
 */
package io.adn.sdk.internal.data.repository.progressivevideo

import android.net.Uri

import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.upstream.DataSource

internal data class PreloadConfiguration(
    val uri: Uri,
    val dataSourceFactory: DataSource.Factory,
    val loadControl: LoadControl
)
