/*
 * Shows an ad image in a transparent button that keeps the image's aspect ratio. It fetches the
 * image through the shared media repository, decodes it off the main thread and reports any
 * failure to an error callback. Loads run in the view's own main-thread scope, so destroy cancels
 * any load still in flight. When one axis is unconstrained, measuring follows the drawable's
 * aspect ratio.
 */
package io.voodoo.adn.xenoss.internal.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.appcompat.widget.AppCompatImageButton
import io.voodoo.adn.sdk.internal.core.Destroyable
import io.voodoo.adn.xenoss.internal.vast.Result
import io.voodoo.adn.xenoss.internal.vast.VastMediaRepository
import io.voodoo.adn.xenoss.internal.vast.vastMediaRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AdImageView(context: Context) : AppCompatImageButton(context), Destroyable {
    val repository: VastMediaRepository = vastMediaRepository()
    val scope = CoroutineScope(Dispatchers.Main)

    init {
        setBackgroundColor(Color.TRANSPARENT)
        adjustViewBounds = true
        scaleType = ScaleType.FIT_CENTER
    }

    private var onErrorListener: ((String?) -> Unit)? = null

    fun setOnErrorListener(listener: (String?) -> Unit) {
        onErrorListener = listener
    }

    /**
     * The listener is read when the failure happens, not when the load starts; if none is set by
     * then, the failure goes unreported.
     */
    suspend fun loadAsync(url: String) = loadAsync(url) { onErrorListener?.invoke("Image load error: $url") }

    fun show() {
        visibility = VISIBLE
    }

    suspend fun loadAsync(
        url: String,
        onError: () -> Unit
    ) {
        // The work is launched into the view's scope and this returns at once, so callers do not
        // wait for the image even though the function suspends.
        scope.launch {
            runCatching {
                val result = repository.getMediaFile(url)

                // A repository Error result is treated as a load failure.
                if (result !is Result.MediaFile) {
                    onError()
                    return@launch
                }

                // A failed decode yields null, which ends up in onError
                val bitmap: Bitmap = withContext(Dispatchers.IO) {
                    BitmapFactory.decodeFile(
                        result.file.absolutePath
                    )
                }
                // withContext has returned to the main dispatcher here, so the view is updated on
                // the UI thread.
                setImageBitmap(bitmap)
            }.onFailure {
                onError()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        runCatching {
            val d = drawable

            if (d == null) {
                setMeasuredDimension(0, 0)
            } else {
                val inWidth = MeasureSpec.getSize(widthMeasureSpec)
                val inHeight = MeasureSpec.getSize(heightMeasureSpec)
                val dWidth = d.intrinsicWidth
                val dHeight = d.intrinsicHeight

                // A size of 0 on one axis is derived from the drawable's ratio: width 300, height
                // 0 and a 600x400 drawable give 300 x 400*300/600 = 300 x 200. A zero intrinsic
                // size throws here, and the default measure is used instead.
                if (inHeight == 0 && inWidth == 0) {
                    setMeasuredDimension(inWidth, inHeight)
                } else if (inHeight == 0) {
                    setMeasuredDimension(inWidth, dHeight * inWidth / dWidth)
                } else if (inWidth == 0) {
                    setMeasuredDimension(dWidth * inHeight / dHeight, inHeight)
                } else {
                    setMeasuredDimension(inWidth, inHeight)
                }
            }
        }.onFailure {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * After cancellation, later loadAsync calls launch nothing.
     */
    override fun destroy() {
        scope.cancel()
    }
}
