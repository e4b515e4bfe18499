/*
 * Keeps loaded MraidControllers in a thread-safe map keyed by id. getOrLoadWebAsset returns the
 * cached controller when one exists; otherwise it builds an interstitial controller on the main
 * thread, loads the content, and caches the controller only after loading succeeds. removeWebAsset
 * evicts the entry.
 */
package io.adn.sdk.internal.data.source.loader.mraid

import android.app.Activity
import io.adn.sdk.internal.ui.common.mraid.MraidController
import io.adn.sdk.internal.ui.common.mraid.MraidControllerImpl
import io.adn.sdk.internal.ui.common.mraid.MraidPlacementType
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MraidLoaderImpl : MraidLoader {

    private val cache = ConcurrentHashMap<String, MraidController>()

    private fun getSavedWebAsset(id: String): MraidController? = runCatching {
        cache[id]
    }.getOrNull()

    private fun saveWebAsset(id: String, controller: MraidController) {
        runCatching {
            cache[id] = controller
        }
    }

    override suspend fun getOrLoadWebAsset(activity: Activity, id: String, content: String): Result<MraidController> =
        runCatching {
            getSavedWebAsset(id)
                ?: withContext(Dispatchers.Main) {
                    MraidControllerImpl(activity, MraidPlacementType.Interstitial).also {
                        // getOrThrow turns a failed load into a failure Result from the outer
                        // runCatching, so the controller is skipped and never cached.
                        it.load(content).getOrThrow()
                        saveWebAsset(id, it)
                    }
                }
        }

    override fun removeWebAsset(id: String) {
        runCatching { cache.remove(id) }
    }
}
