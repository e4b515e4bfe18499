/*
 * Caches MRAID controllers by id. getOrLoadWebAsset returns a saved controller, or builds, loads
 * and stores a new interstitial one on the main thread. removeWebAsset drops a controller from the
 * cache.
 */
package io.adn.sdk.internal.data.repository

import android.app.Activity
import io.adn.sdk.internal.domain.repository.MraidLoader
import io.adn.sdk.internal.ui.common.mraid.MraidController
import io.adn.sdk.internal.ui.common.mraid.MraidControllerImpl
import io.adn.sdk.internal.ui.common.mraid.MraidPlacementType
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MraidLoaderImpl : MraidLoader {
    /**
     * Keyed by the caller's id. A later call with the same id gets the stored controller, and its
     * content argument is ignored.
     */
    private val cache = ConcurrentHashMap<String, MraidController>()

    private fun getSavedWebAsset(id: String) = runCatching { cache[id] }.getOrNull()

    fun saveWebAsset(id: String, controller: MraidController) {
        runCatching {
            cache[id] = controller
        }
    }

    override suspend fun getOrLoadWebAsset(
        activity: Activity,
        id: String,
        content: String
    ): Result<MraidController> =
        runCatching {
            getSavedWebAsset(id) ?: withContext(Dispatchers.Main) {
                MraidControllerImpl(activity, MraidPlacementType.Interstitial).apply {
                    // getOrThrow turns a failed load into a failed Result, so also is skipped and
                    // the failed controller is never cached.
                    load(content).getOrThrow()
                }.also { saveWebAsset(id, it) }
            }
        }

    override fun removeWebAsset(id: String) {
        runCatching { cache.remove(id) }
    }
}
