/*
 * Acts as the process-wide entry point behind the public SDK calls. It initializes dependencies
 * once, refuses bid-token requests until then, builds fullscreen ad instances, and forwards
 * settings such as test mode, consent and age restriction to local storage. An AtomicBoolean holds
 * the initialized state. initialize sets it before doing the work, so concurrent calls run setup
 * only once, and clears it on failure so a later call can retry. One pending
 * OnSdkInitializedListener is told when setup succeeds.
 */
package io.voodoo.adn.sdk.internal.service.manager

import android.app.Activity
import android.content.Context

import io.voodoo.adn.sdk.internal.domain.service.LocalDataService
import io.voodoo.adn.sdk.internal.logger.AdnLogger
import io.voodoo.adn.sdk.internal.service.ad.FullscreenAdImpl
import io.voodoo.adn.sdk.internal.service.controller.BidTokenController
import io.voodoo.adn.sdk.internal.service.injector.Injector
import io.voodoo.adn.sdk.internal.service.injector.localDataByInject
import io.voodoo.adn.sdk.open.AdnAdError
import io.voodoo.adn.sdk.open.AdnAdPlacement
import io.voodoo.adn.sdk.open.AdnBidTokenCallback
import io.voodoo.adn.sdk.open.AdnFullscreenAd
import io.voodoo.adn.sdk.open.AdnFullscreenAdListener
import io.voodoo.adn.sdk.open.AdnInitializationCallback
import io.voodoo.adn.sdk.open.AdnMediationType
import io.voodoo.adn.sdk.open.OnSdkInitializedListener

import java.util.concurrent.atomic.AtomicBoolean

object SdkManager {

    private const val TAG = "AdnSdkManager"

    private var initListener: OnSdkInitializedListener? = null
    private val isInitialized = AtomicBoolean(false)
    private val storage: LocalDataService = localDataByInject()

    fun initialize(
        context: Context,
        mediationType: AdnMediationType,
        initializationCallback: AdnInitializationCallback
    ) {
        // compareAndSet claims initialization atomically. Any later caller takes the else branch
        // and is reported success at once, without waiting for the first call's setup.
        if (isInitialized.compareAndSet(false, true)) {
            try {
                Injector.instance().init(context)
                storage.saveMediationType(mediationType)

                initializationCallback.onInitializationComplete(true)
                // A listener stored earlier by subscribeOnSdkInitialized learns of completion
                // here, after the caller's own callback.
                initListener?.onComplete()
            } catch (e: Exception) {
                AdnLogger.e(TAG, e)
                // Clearing the flag lets a later initialize call try again. The failure is
                // reported only to this caller.
                isInitialized.set(false)

                initializationCallback.onInitializationComplete(false)
            }
        } else {
            initializationCallback.onInitializationComplete(true)
        }
    }

    fun isInitialized(): Boolean = isInitialized.get()

    fun subscribeOnSdkInitialized(listener: OnSdkInitializedListener) {
        if (isInitialized()) {
            listener.onComplete()
        } else {
            // Only one pending listener is kept, so a second subscription before initialization
            // replaces the first.
            initListener = listener
        }
    }

    fun getBidToken(adPlacement: AdnAdPlacement, callback: AdnBidTokenCallback) {
        if (isInitialized()) {
            // A new controller is built for every request.
            BidTokenController(adPlacement = adPlacement, callback = callback).execute()
        } else {
            // Before initialization, no token is attempted and the callback fails with
            // SDK_NOT_INITIALIZED.
            callback.onFailed(AdnAdError.SDK_NOT_INITIALIZED)
        }
    }

    fun setBidTokenExtraParams(jsonString: String) {
        AdnLogger.d(TAG, "setBidTokenExtraParams : $jsonString")
        storage.updateBidTokenExtraParams(jsonString = jsonString)
    }

    /**
     * This has no initialization check. Each call returns a new instance with the listener, which
     * may be null, already attached.
     */
    fun getFullscreenAdInstance(
        activity: Activity,
        adPlacement: AdnAdPlacement,
        listener: AdnFullscreenAdListener?
    ): AdnFullscreenAd {
        val fullscreenAd = FullscreenAdImpl(
            activity = activity,
            adPlacement = adPlacement,
        )
        fullscreenAd.setListener(listener)
        return fullscreenAd
    }

    fun isVerbose(): Boolean = AdnLogger.isVerbose

    fun setIsVerbose(isVerbose: Boolean) {
        AdnLogger.isVerbose = isVerbose
    }

    fun setTestMode(testing: Boolean) {
        storage.updateIsTestMode(testMode = testing)
    }

    fun setHasUserConsent(hasUserConsent: Boolean) {
        storage.updateHasUserConsent(hasUserConsent = hasUserConsent)
    }

    fun setIsAgeRestrictedUser(ageRestrictedUser: Boolean) {
        storage.updateIsAgeRestrictedUser(isAgeRestrictedUser = ageRestrictedUser)
    }

    fun sdkVersion(): String = "2.3.0"

}
