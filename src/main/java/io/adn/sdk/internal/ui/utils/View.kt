/*
 * Null-tolerant View and ViewGroup helpers that attach, detach and tear down ad views, measure how
 * much of a view is on screen, and load an image file into an ImageView. The add and remove
 * helpers return a Result from runCatching and do nothing when either the container or the view is
 * null. getVisiblePercent first passes the private isWithinWindowBounds check and then computes an
 * area ratio.
 */
package io.adn.sdk.internal.ui.utils

import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.children
import io.adn.sdk.internal.common.model.Destroyable
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal fun ViewGroup?.addViewWithMatchParent(view: View?) = runCatching {
    if (view == null || this == null) return@runCatching
    addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
}

internal fun ViewGroup?.addView(view: View?, index: Int, width: Int, height: Int) = runCatching {
    if (view == null || this == null) return@runCatching
    addView(view, index, ViewGroup.LayoutParams(width, height))
}

internal fun ViewGroup?.detachView(view: View?) = runCatching {
    if (view == null || this == null) return@runCatching
    removeView(view)
}

internal fun ViewGroup.destroyAndClearViews() {
    // A ComposeView has its composition disposed, and any other child that implements Destroyable
    // is destroyed. Every child is released this way before removeAllViews detaches it.
    for (child in children) {
        (child as? ComposeView)?.disposeComposition() ?: (child as? Destroyable)?.destroy()
    }
    removeAllViews()
}

internal fun View.detachFromParent() = runCatching {
    // Yields a Result holding null when the parent is not a ViewGroup.
    val parent = parent as? ViewGroup ?: return@runCatching null
    parent.removeView(this)
}

/**
 * Returns the fraction of the view's area that is visible, from 0 to 1. For example, a 100x200
 * view whose visible rect is 100x50 gives 5000 / 20000 = 0.25. A view that is hidden, fully
 * transparent, zero-sized or not overlapping its parent gives 0.
 */
internal fun View.getVisiblePercent(): Float? {
    if (!isShown || alpha == 0f || !isWithinWindowBounds()) return 0f
    val rect = android.graphics.Rect()
    val isVisible = getGlobalVisibleRect(rect)
    if (!isVisible) return 0f
    val area = (width * height).toFloat()
    if (area == 0f) return 0f
    return (rect.width() * rect.height()) / area
}

/**
 * A view whose parent is not a View counts as outside the bounds.
 */
private fun View.isWithinWindowBounds(): Boolean {
    val parentView = parent as? View ?: return false
    val parentRect = android.graphics.Rect().also { parentView.getGlobalVisibleRect(it) }
    val viewRect = android.graphics.Rect().also { getGlobalVisibleRect(it) }
    return android.graphics.Rect.intersects(viewRect, parentRect)
}

internal fun ViewGroup.isEmpty(): Boolean = childCount == 0

/**
 * Sets the image of this [ImageView] from the given [File], decoding off the main thread.
 * @return true if a file was provided and an image was set, false otherwise.
 */
internal suspend fun ImageView.setImageFile(file: File?): Boolean = runCatching {
    // Clears the old image first, so a null or undecodable file leaves the view empty instead of
    // showing a stale bitmap.
    setImageBitmap(null)
    val file = file ?: return@runCatching false
    // BitmapFactory returns null for a file it cannot decode, and that case yields false.
    val bitmap = withContext(Dispatchers.IO) { BitmapFactory.decodeFile(file.absolutePath) }
    bitmap?.let { setImageBitmap(it); true } ?: false
}.getOrDefault(false)

/**
 * Falls back to the throwable's toString when it has no message, so a non-null string is always
 * returned.
 */
internal fun coil.compose.AsyncImagePainter.State.Error.message(): String = result.throwable.message ?: result.throwable.toString()
