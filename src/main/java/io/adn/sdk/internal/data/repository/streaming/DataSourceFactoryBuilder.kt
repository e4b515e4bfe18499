package io.adn.sdk.internal.data.repository.streaming

import android.content.Context
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource

private const val CONNECT_TIMEOUT_MS = 30000
private const val READ_TIMEOUT_MS = 60000
private const val USER_AGENT = "ADN-SDK"

/**
 * Builder for creating ExoPlayer data source factories with cache support
 */
internal class DataSourceFactoryBuilder(private val context: Context) {

    /**
     * Creates a data source factory with cache support
     */
    private fun createCacheDataSourceFactory(cache: Cache): CacheDataSource.Factory {
        return CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(createUpstreamDataSourceFactory())
    }

    /**
     * Creates the upstream HTTP data source factory with appropriate headers and timeouts
     */
    private fun createUpstreamDataSourceFactory(): DefaultHttpDataSource.Factory {
        // Cross-protocol redirects let an http URL redirect to https or back. The timeouts are 30
        // s to connect and 60 s per read.
        return DefaultHttpDataSource.Factory()
            .setUserAgent(USER_AGENT)
            .setConnectTimeoutMs(CONNECT_TIMEOUT_MS)
            .setReadTimeoutMs(READ_TIMEOUT_MS)
            .setAllowCrossProtocolRedirects(true)
    }

    /**
     * Creates the complete data source factory
     */
    fun create(cache: Cache): DataSource.Factory {
        // DefaultDataSource reads file, asset and content URIs itself and hands only other
        // schemes, such as http/https, to the cached HTTP factory. Local media never goes through
        // the cache.
        return DefaultDataSource.Factory(context, createCacheDataSourceFactory(cache))
    }
}
