/*
 * Plays the host game's side of the ad SDK against a local AdServer, in a fixed order. It
 * initializes and configures AdnSdk, gets a bid token, and loads an interstitial and a rewarded ad
 * from bid payloads it fetches itself. It then shows each ad and taps its controls, and finally
 * loads two native ads whose bids the SDK fetches. Every wait on the SDK pumps the main looper
 * through runMain until a callback sets a flag or counts down a latch, because the SDK's
 * main-thread work shares the thread this code runs on. Each screen is saved as a PNG, and every
 * request the server received is printed at the end.
 */
package io.adn.sdk

import adserver.AdServer
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnNativeAd
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.AdnNativeAdViewBinder
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowser
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserListener
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserRegistry
import io.adn.sdk.publisher.inappbrowser.AdnWebViewError
import org.json.JSONArray
import org.robolectric.annotation.GraphicsMode
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnFullscreenAdListener
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnMediationType
import io.adn.sdk.publisher.AdnSdk
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import android.view.MotionEvent
import io.adn.sdk.internal.ui.fullscreen.FullscreenAdActivity
import io.adn.sdk.internal.ui.fullscreen.controller.FullscreenAdVideoController
import io.adn.sdk.internal.ui.fullscreen.controller.FullscreenAdHtmlController
import io.adn.sdk.internal.ui.common.mraid.MraidControllerImpl
import io.voodoo.adn.sdk.internal.core.mraid.kit.MraidWebView
import java.time.Duration
import android.webkit.WebView
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/** The ad SDK's start: does the host game's part against the ad-server stand-in and prints each callback. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [SdkExample.LoadingWebView::class])
class SdkExample {
    /** Robolectric's WebView does not load pages; this one reports each HTML page as loaded, as a device would. */
    @Implements(WebView::class)
    class LoadingWebView : ShadowWebView() {
        @Implementation
        override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
            performSuccessfulPageLoadClientCallbacks()
            // super still records the call, so the shadow keeps its usual record of the last
            // loaded data.
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
        }
    }

    @Test
    fun start() {
        val server = AdServer.start()
        // The server's base URL goes into the adn.host property before any AdnSdk call, so it is
        // already set when initialize runs.
        System.setProperty("adn.host", server.url(""))
        // Answers requests for this script path with a one-line script body.
        server.serve("/omsdk/android/script/1.6.9/omsdk-v1.js", "var omsdk = {};", "text/javascript")
        // setup() takes the plain activity through create, start and resume before it is handed to
        // the SDK.
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()

        AdnSdk.setVerbose(true)
        AdnSdk.sendPublisherSignalsEvent("""{"event":"level_start","level":1}""")
        AdnSdk.initialize(activity) { println("initialize: $it (isInitialized=${AdnSdk.isInitialized()}, version ${AdnSdk.getVersion()})") }
        // A second initialize on the same activity; its callback prints whatever result the SDK
        // gives a repeated call.
        AdnSdk.initialize(activity) { println("initialize again: $it") }

        AdnSdk.setAdsMuted(true)
        AdnSdk.setMediationType(AdnMediationType.MAX)
        AdnSdk.setTestMode(true)
        AdnSdk.setSdkParameter("enable_self_attribution_tracking", true)
        AdnSdk.setSdkParameter("tcf_mode", "0")
        AdnSdk.setSdkParameter("no_such_parameter", 1)
        AdnSdk.setPublisherSignals("""{"player_level":12}""")
        AdnSdk.setPublisherSignals(mapOf("cohort" to "b"))
        AdnSdk.setPublisherSignalsContext("ctx-1")
        // print rather than println, so the returned text appears exactly as logSdkDebugInfo built
        // it.
        print(AdnSdk.logSdkDebugInfo())

        // The latch starts at 1 and the token callback counts it down; the loop below pumps the
        // main looper in 100 ms slices until then, with no time limit.
        val done = CountDownLatch(1)
        AdnSdk.getBidToken(AdnAdPlacement.INTERSTITIAL) { token ->
            println("bid token: $token")
            // Base64.decode with DEFAULT flags throws IllegalArgumentException on input that is
            // not valid Base64; the bytes become a String in the default charset.
            println("bid token, decoded: ${String(android.util.Base64.decode(token, android.util.Base64.DEFAULT))}")
            done.countDown()
        }
        while (done.count > 0) runMain(100)
        AdnSdk.sendPublisherSignalsEvent("""{"event":"level_end","level":1}""")

        // An interstitial (video, then an image companion) and a rewarded ad (HTML), from the stand-in.
        val media = server.serve("/media/ad.mp4", ByteArray(4096) { (it % 251).toByte() }, "video/mp4")
        val image = server.serve("/media/ad.png", png(), "image/png")
        // The interstitial's VAST carries the video and the image companion, giving two creatives;
        // the rewarded VAST on the next line has no media or image and carries only the HTML
        // companion.
        val interstitialBid = server.serve("/bids/interstitial.json", bid(vast(server, media, image)), "application/json")
        val rewardedBid = server.serve("/bids/rewarded.json", bid(vast(server, null, null, html = true)), "application/json")
        val ads = mutableMapOf<AdnAdPlacement, AdnFullscreenAd>()
        for ((placement, bidUrl) in listOf(AdnAdPlacement.INTERSTITIAL to interstitialBid, AdnAdPlacement.REWARDED to rewardedBid)) {
            // Each bid payload is fetched here and handed to the SDK as a BidRequest, unlike the
            // native ads, whose bids the SDK fetches itself.
            val payload = java.net.URL(bidUrl).readText()
            var finished = false
            // Callbacks runs this lambda on both load success and load failure, so the wait below
            // ends either way.
            val listener = Callbacks(placement.name) { finished = true }
            val ad = if (placement == AdnAdPlacement.REWARDED) AdnSdk.getRewardedAdInstance(activity, listener)
            else AdnSdk.getInterstitialAdInstance(activity, listener)
            ad.load(AdnAdRequest.BidRequest(placement, payload))
            while (!finished) runMain(100)
            // canShow is read only after a load callback has run.
            println("$placement canShow: ${ad.canShow()}")
            ads[placement] = ad
        }

        // Show each ad, tap the creative, close each screen, and save a PNG of each screen.
        for ((placement, ad) in ads) {
            // show() asks the host to start FullscreenAdActivity, but Robolectric only records
            // that intent.
            ad.show()
            runMain(300)
            // nextStartedActivity takes the recorded intent off the queue, and the screen is then
            // built from it by hand.
            val intent = shadowOf(activity).nextStartedActivity
            val screen = Robolectric.buildActivity(FullscreenAdActivity::class.java, intent).setup().get()
            var step = 0
            // Runs at most five rounds; each round saves the screen, taps the creative or its
            // controls, then taps close, and the loop stops as soon as the screen is finishing.
            while (!screen.isFinishing && step < 5) {
                // Pumps in real time, then moves the looper clock on six seconds so delayed
                // main-thread tasks fall due, then pumps again for the work they post.
                runMain(1500)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
                runMain(300)
                val state = screen.controller!!.uiState.value
                // For example, a rewarded ad on its first creative gives sdk-rewarded-creative0,
                // and on its end card sdk-rewarded-endcard.
                val name = "sdk-${placement.name.lowercase()}-" + if (state.showEndCard) "endcard" else "creative${state.currentCreativeIndex}"
                savePng(screen, name)
                // Each safe cast yields null unless the current creative is a
                // FullscreenAdHtmlController holding an MraidControllerImpl; getOrNull covers an
                // index past the list.
                val html = (screen.controller!!.creativeControllers.getOrNull(state.currentCreativeIndex) as? FullscreenAdHtmlController)?.mraidController as? MraidControllerImpl
                if (!state.showEndCard && html != null) {
                    // An HTML ad's tap reaches the SDK as the page's MRAID call: mraid://open.
                    println("$placement: the HTML creative calls mraid.open")
                    ((html.adView as android.view.ViewGroup).getChildAt(0) as MraidWebView).shouldOverrideUrlLoading("mraid://open?url=" + java.net.URLEncoder.encode(server.url("/landing"), "UTF-8"))
                    runMain(300)
                    // nextStartedActivity is null when nothing was started, and the line then
                    // prints null.
                    println("  opened: ${shadowOf(screen).nextStartedActivity?.dataString}")
                } else if (!state.showEndCard) {
                    println("$placement: tap the creative")
                    // Taps the centre of the screen's decor view.
                    tap(screen, screen.window.decorView.width / 2f, screen.window.decorView.height / 2f)
                    println("  opened: ${shadowOf(screen).nextStartedActivity?.dataString}")
                    val density = screen.resources.displayMetrics.density
                    println("$placement: tap the privacy link")
                    // Touch points are in pixels, so 24 dp is scaled by density: 24 px at density
                    // 1 and 48 px at density 2, measured from the top-left corner.
                    tap(screen, 24 * density, 24 * density)
                    println("  opened: ${shadowOf(screen).nextStartedActivity?.dataString}")
                    val video = screen.controller!!.creativeControllers[state.currentCreativeIndex] as? FullscreenAdVideoController
                    if (video != null) {
                        println("$placement: tap mute (muted before: ${video.sceneUiState.value.isMuted})")
                        // 24 dp in from the bottom-left corner.
                        tap(screen, 24 * density, screen.window.decorView.height - 24 * density)
                        println("  muted: ${video.sceneUiState.value.isMuted} (mute is enabled only while the video plays; the stand-in's bytes do not decode)")
                    }
                }
                println("$placement: tap close")
                val density = screen.resources.displayMetrics.density
                // 24 dp in from the top-right corner; on a screen 1080 px wide at density 3 this
                // is x = 1080 - 72 = 1008 and y = 72.
                tap(screen, screen.window.decorView.width - 24 * density, 24 * density)
                // Counting rounds makes a screen that never finishes stop after five.
                step++
            }
            println("$placement screen finished: ${screen.isFinishing}")
        }

        nativeAd(server)

        // Lets pending SDK work run before the server's request list is printed and the server is
        // stopped.
        runMain(1500)
        server.requests.forEach { println("stand-in received: $it") }
        server.stop()
    }

    /**
     * A native ad whose bid the SDK fetches from the stand-in's bidder path, bound to a small layout of
     * its own; its CTA is clicked with an in-app browser launcher set, and the browser is found in the registry.
     */
    private fun nativeAd(server: AdServer) {
        // A separate ComponentActivity hosts the native layout, so it does not share a window with
        // the first activity.
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val image = server.serve("/media/native.png", png(), "image/png")
        // The same kind of 4096-byte body as the interstitial's: byte i holds i % 251 before
        // toByte, so index 300 holds 49; these bytes do not decode as video.
        val media = server.serve("/media/native.mp4", ByteArray(4096) { (it % 251).toByte() }, "video/mp4")
        val vast = server.serve("/vast/native.xml", vast(server, media, image), "application/xml")
        // A VAST wrapper whose tag URI points at the inline VAST just served; only the second,
        // video native ad uses it.
        val wrapper = """<VAST version="4.0"><Ad id="2"><Wrapper><VASTAdTagURI>$vast</VASTAdTagURI></Wrapper></Ad></VAST>"""
        // Builds one asset object of the form {"id": id, key: value}.
        fun asset(id: Int, key: String, value: JSONObject) = JSONObject().put("id", id).put(key, value)
        // The ids skip 5 and 8; id 5 is added only for the video ad further down.
        val assets = listOf(
            asset(1, "title", JSONObject().put("text", "Rolly Race")),
            asset(2, "img", JSONObject().put("url", image).put("ext", JSONObject.NULL)),
            asset(3, "data", JSONObject().put("value", "Roll to the <b>finish</b> line")),
            asset(4, "img", JSONObject().put("url", image).put("ext", JSONObject().put("aspectratio", "1.78"))),
            asset(6, "data", JSONObject().put("value", "Play now").put("ext", JSONObject().put("bc", "#2E7D32").put("tc", "#FFFFFF"))),
            asset(7, "data", JSONObject().put("value", "Talmenix Games")),
            asset(9, "data", JSONObject().put("value", "privacy")),
        )
        // The trackers and click link are shared by both native bids; each bid starts from a
        // reparsed copy, so putting assets into it leaves this object unchanged.
        val native = JSONObject().put("imptrackers", JSONArray().put(server.url("/track/native-impression")))
            .put("link", JSONObject().put("url", server.url("/landing")).put("clicktrackers", JSONArray().put(server.url("/track/native-click"))))
        // Both native bids are served at this one path.
        fun serveBid(assets: List<JSONObject>) =
            server.serve("/rtb/adn/bid", bid(JSONObject().put("native", JSONObject(native.toString()).put("assets", JSONArray(assets))).toString()), "application/json")
        serveBid(assets)

        var loaded: AdnNativeAd? = null
        var finished = false
        val listener = object : AdnNativeAdListener {
            // Success stores the ad and sets finished; failure only sets finished, so loaded keeps
            // any earlier value.
            override fun onAdLoaded(ad: AdnNativeAd) = println("NATIVE: onAdLoaded").also { loaded = ad; finished = true }
            override fun onAdLoadFailed(error: AdnAdError) = println("NATIVE: onAdLoadFailed $error").also { finished = true }
            override fun onAdClicked() = println("NATIVE: onAdClicked")
            override fun onAdImpression() = println("NATIVE: onAdImpression")
        }
        var launched = ""
        val launcher = object : AdnInAppBrowserLauncher {
            override fun launch(browser: AdnInAppBrowser) {
                // The browser's uuid is kept for the registry lookup after the CTA click; launched
                // stays empty if launch is never called.
                launched = browser.uuid
                println("in-app browser launched: ${browser.uuid}")
                browser.setListener(object : AdnInAppBrowserListener {
                    override fun onPageStarted(url: String) = println("browser: page started $url")
                    override fun onPageFinished(url: String) = println("browser: page finished $url")
                    override fun onPageError(url: String, error: AdnWebViewError) = println("browser: page error $url $error")
                })
            }
        }
        // The launcher is passed only here; the second native ad is created without one.
        AdnSdk.getNativeAdInstance(host, listener, launcher).load(AdnAdRequest.AdBidFetchRequest(AdnAdPlacement.NATIVE))
        while (!finished) runMain(100)
        // If loading failed, loaded is null and the rest of the function is skipped.
        val ad = loaded ?: return
        ad.adInfo()?.run { println("NATIVE adInfo: title=$title body=$body advertiser=$advertiser cta=$callToAction aspect=$contentAspectRatio icon=$icon mainImage=$mainImage privacyView=${privacyView != null}") }

        val dp = host.resources.displayMetrics.density
        val icon = ImageView(host).apply { layoutParams = LinearLayout.LayoutParams((48 * dp).toInt(), (48 * dp).toInt()) }
        val title = TextView(host).apply { textSize = 18f; setTextColor(Color.BLACK) }
        val advertiser = TextView(host).apply { setTextColor(Color.DKGRAY) }
        val body = TextView(host).apply { setTextColor(Color.BLACK) }
        // -1 is LayoutParams.MATCH_PARENT, so the media area spans the layout's width at a fixed
        // height of 180 dp.
        val mediaView = FrameLayout(host).apply { layoutParams = LinearLayout.LayoutParams(-1, (180 * dp).toInt()) }
        val options = FrameLayout(host).apply { layoutParams = LinearLayout.LayoutParams((16 * dp).toInt(), (16 * dp).toInt()); setBackgroundColor(Color.LTGRAY) }
        val cta = Button(host)
        val layout = LinearLayout(host).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            // The top row holds the icon, a column with title and advertiser, and the 16 dp
            // options square; body, media and CTA follow below it.
            addView(LinearLayout(host).apply { addView(icon); addView(LinearLayout(host).apply { orientation = LinearLayout.VERTICAL; addView(title); addView(advertiser) }); addView(options) })
            listOf(body, mediaView, cta).forEach { addView(it) }
        }
        // The layout is placed in the window before bind, and runMain after bind lets it be laid
        // out before its views are read and drawn.
        host.setContentView(layout)
        ad.bind(
            AdnNativeAdViewBinder.Builder(layout).setIconImageView(icon).setTitleTextView(title).setAdvertiserTextView(advertiser)
                .setBodyTextView(body).setMediaContentViewGroup(mediaView).setOptionsViewGroup(options).setCallToActionButton(cta).build(),
        )
        runMain(1500)
        println("NATIVE bound: title='${title.text}' advertiser='${advertiser.text}' body='${body.text}' cta='${cta.text}' icon=${icon.drawable != null} media=${mediaView.getChildAt(0)?.javaClass?.simpleName}")
        // This overload takes a full path and clamps the size to at least 1x1, unlike the activity
        // overload, which writes a bare name under target/.
        savePng(layout, "target/native-ad.png")

        cta.performClick()
        runMain(1000)
        // return println(...) prints and leaves nativeAd at once, skipping release and both
        // destroy calls when no browser is registered under launched.
        val browser = AdnInAppBrowserRegistry.get(launched) ?: return println("no browser in the registry")
        println("registry: browser $launched loads ${shadowOf(browser.view).lastLoadedUrl}")
        // The host's WebView loads no pages, so its client is told of the load as a WebView would tell it.
        browser.view.webViewClient.run { onPageStarted(browser.view, browser.view.url, null); onPageFinished(browser.view, browser.view.url) }
        // After release, the lookup below prints whether the registry still holds the entry.
        browser.release()
        println("after release, registry has it: ${AdnInAppBrowserRegistry.get(launched) != null}")
        ad.destroy()

        // A second native ad with a video from a VAST wrapper: the wrapper's inline VAST and the video are downloaded, and
        // the media shows the video player.
        finished = false
        // Keeps only the title asset and adds a video asset with id 5, whose vasttag is the
        // wrapper built above.
        serveBid(assets.take(1) + asset(5, "video", JSONObject().put("vasttag", wrapper).put("ext", JSONObject().put("aspectratio", "1.5"))))
        AdnSdk.getNativeAdInstance(host, listener).load(AdnAdRequest.AdBidFetchRequest(AdnAdPlacement.NATIVE))
        while (!finished) runMain(100)
        // After a failed load, loaded still holds the first ad; the identity check catches that
        // case and returns.
        val videoAd = loaded?.takeIf { it !== ad } ?: return
        println("NATIVE video adInfo: title=${videoAd.adInfo()?.title} aspect=${videoAd.adInfo()?.contentAspectRatio} mediaView=${videoAd.adInfo()?.mediaView != null}")
        // The same layout is bound again, this time naming only the title and media views.
        videoAd.bind(AdnNativeAdViewBinder.Builder(layout).setTitleTextView(title).setMediaContentViewGroup(mediaView).build())
        runMain(1500)
        println("NATIVE video bound: title='${title.text}' media=${mediaView.getChildAt(0)?.javaClass?.simpleName}")
        videoAd.destroy()
    }

    private fun savePng(view: View, path: String) {
        // A zero width or height would make createBitmap throw, so each is clamped to at least 1.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        java.io.File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved $path (${bitmap.width}x${bitmap.height})")
    }

    /**
     * Prints each fullscreen callback under the placement name; load success and load failure both
     * call done, while the other callbacks only print.
     */
    private class Callbacks(val name: String, val done: () -> Unit) : AdnFullscreenAdListener {
        override fun onAdLoaded(ad: AdnFullscreenAd) = println("$name: onAdLoaded").also { done() }
        override fun onAdLoadFailed(error: AdnAdError) = println("$name: onAdLoadFailed $error").also { done() }
        override fun onAdShown() = println("$name: onAdShown")
        override fun onAdImpression() = println("$name: onAdImpression")
        override fun onAdClicked() = println("$name: onAdClicked")
        override fun onAdClosed() = println("$name: onAdClosed")
        override fun onAdRewarded() = println("$name: onAdRewarded")
        override fun onAdShowFailed(error: AdnAdError) = println("$name: onAdShowFailed $error")
    }

    /** A small image: a blue square with a white band. */
    private fun png(): ByteArray {
        val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
        // drawRect covers y 24 to 40 across the full 64 px width: a 16 px band with 24 px of blue
        // above it and 24 px below.
        Canvas(bitmap).apply { drawColor(Color.BLUE); drawRect(0f, 24f, 64f, 40f, Paint().apply { color = Color.WHITE }) }
        // PNG is lossless, so the quality value 100 is ignored.
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    /**
     * Builds one inline VAST whose creatives come in a fixed order. A 5-second linear video comes
     * first when media is given, then an HTML companion when html is true, then an image companion
     * when image is given; each part left out adds an empty string. The interstitial passes media
     * and image, giving two creatives, while the rewarded ad passes only html = true.
     */
    private fun vast(server: AdServer, media: String?, image: String?, html: Boolean = false) =
        """<VAST version="4.0"><Ad id="1"><InLine><Impression>${server.url("/track/impression")}</Impression><Creatives>""" +
            (media?.let {
                """<Creative><Linear><Duration>00:00:05</Duration><TrackingEvents><Tracking event="start">${server.url("/track/start")}</Tracking></TrackingEvents>""" +
                    """<VideoClicks><ClickThrough>${server.url("/landing")}</ClickThrough></VideoClicks>""" +
                    """<MediaFiles><MediaFile type="video/mp4" width="320" height="480" bitrate="300">$it</MediaFile></MediaFiles></Linear></Creative>"""
            } ?: "") +
            (if (!html) "" else """<Creative><CompanionAds><Companion width="320" height="480"><HTMLResource><![CDATA[<html><body style="background:#1E88E5;color:white"><h1>Play now</h1></body></html>]]></HTMLResource>""" +
                """<CompanionClickThrough>${server.url("/landing")}</CompanionClickThrough></Companion></CompanionAds></Creative>""") +
            (if (image == null) "" else """<Creative><CompanionAds><Companion width="320" height="480"><StaticResource creativeType="image/png">$image</StaticResource>""" +
                """<CompanionClickThrough>${server.url("/landing")}</CompanionClickThrough></Companion></CompanionAds></Creative>""") +
            "</Creatives></InLine></Ad></VAST>"

    /**
     * Wraps the ad markup as adm in a bid JSON string, with fixed values for the other keys.
     */
    private fun bid(adm: String) =
        JSONObject().put("adm", adm).put("lc", JSONObject().put("sbt", "1").put("sbde", "5").put("ece", "1"))
            .put("bi", "bid-42").put("bt", "token-42").toString()

    /**
     * Sends a DOWN and then an UP at the same point in window pixels, 50 ms apart, then pumps the
     * main looper so click handlers run.
     */
    private fun tap(screen: android.app.Activity, x: Float, y: Float) {
        val t = android.os.SystemClock.uptimeMillis()
        screen.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        screen.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        runMain(300)
    }

    private fun savePng(screen: android.app.Activity, name: String) {
        val view = screen.window.decorView
        // Unlike the view overload, this one does not clamp: the decor view must already have a
        // nonzero size or createBitmap throws.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // name is a bare file name placed under target/, which must already exist.
        val file = java.io.File("target", "$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.path}")
    }

    /** Lets the SDK's main-thread work run for a while (the test runs on the main thread). */
    private fun runMain(millis: Long) {
        // Uses wall-clock time, not the looper clock: each round runs all due main-looper tasks,
        // then sleeps 20 ms so background threads can finish and post back. runMain(100) comes to
        // about five rounds.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
