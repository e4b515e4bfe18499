/*
 * Holds a shared, thread-safe map from uuid to AdnInAppBrowser; clear releases every stored
 * browser before emptying the map.
 */
package io.adn.sdk.publisher.inappbrowser

import java.util.concurrent.ConcurrentHashMap

object AdnInAppBrowserRegistry {

    private val browserMap = ConcurrentHashMap<String,AdnInAppBrowser>()

    internal fun clear() {
        for(browser in browserMap.values) {
            browser.release()
        }

        browserMap.clear()
    }

    fun get(uuid: String) : AdnInAppBrowser? {
        return browserMap[uuid]
    }

    internal fun remove(uuid: String) {
        browserMap.remove(uuid)
    }

    internal fun save(browser: AdnInAppBrowser){
        // A browser with an already-stored uuid replaces the earlier entry without releasing it.
        browserMap[browser.uuid] = browser
    }
}
