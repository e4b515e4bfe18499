/*
 * Extension helpers that place and size child views inside a ConstraintLayout and convert sizes,
 * colors and parent links for views. Each constraint change clones the layout's current
 * constraints into a fresh ConstraintSet, edits only the target view's entries and applies the set
 * back, so the other children keep their rules. The three typed alignChild overloads unpack a
 * button's view id and its render's alignment, size and margins into the id-based alignChild,
 * which does the actual work.
 */
package io.voodoo.adn.xenoss.internal.ui

import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import io.voodoo.adn.sdk.internal.core.shared.render.CountdownButtonRender
import io.voodoo.adn.sdk.internal.core.shared.render.IconButtonRender
import io.voodoo.adn.sdk.internal.core.shared.render.TextButtonRender
import io.voodoo.adn.sdk.internal.core.shared.render.ViewAlignment
import io.voodoo.adn.sdk.internal.core.shared.render.ViewMargins
import io.voodoo.adn.sdk.internal.core.shared.render.ViewSize
import io.voodoo.adn.sdk.internal.core.ui.CountdownButton
import io.voodoo.adn.sdk.internal.core.ui.GenericIconButton
import io.voodoo.adn.sdk.internal.core.ui.GenericTextButton

/**
 * Pins one corner of the view to the matching corner of the parent; for example, BOTTOM_END
 * connects bottom to the parent's bottom and end to the parent's end.
 */
internal fun ConstraintLayout.alignChild(
    viewId: Int,
    alignment: ViewAlignment,
    size: ViewSize,
    margins: ViewMargins? = null
) {
    // An exception thrown by any of the constraint calls is caught and discarded, so the caller
    // gets no rethrow and no signal that the alignment failed.
    runCatching {
        val constraintSet = ConstraintSet()
        // Cloning first copies every child's existing constraints, because applying a fresh, empty
        // set would drop them.
        constraintSet.clone(this)

        when (alignment) {
            ViewAlignment.TOP_START -> {
                // The opposite edges are cleared before connecting, so a constraint left by an
                // earlier alignment can't hold the view to both parent edges, which would center
                // it instead of pinning it to the corner.
                constraintSet.clear(viewId, BOTTOM)
                constraintSet.clear(viewId, END)

                constraintSet.connect(viewId, TOP, PARENT_ID, TOP)
                constraintSet.connect(viewId, START, PARENT_ID, START)
            }
            ViewAlignment.TOP_END -> {
                constraintSet.clear(viewId, BOTTOM)
                constraintSet.clear(viewId, START)

                constraintSet.connect(viewId, TOP, PARENT_ID, TOP)
                constraintSet.connect(viewId, END, PARENT_ID, END)
            }
            ViewAlignment.BOTTOM_START -> {
                constraintSet.clear(viewId, TOP)
                constraintSet.clear(viewId, END)

                constraintSet.connect(viewId, BOTTOM, PARENT_ID, BOTTOM)
                constraintSet.connect(viewId, START, PARENT_ID, START)
            }
            ViewAlignment.BOTTOM_END -> {
                constraintSet.clear(viewId, TOP)
                constraintSet.clear(viewId, START)

                constraintSet.connect(viewId, BOTTOM, PARENT_ID, BOTTOM)
                constraintSet.connect(viewId, END, PARENT_ID, END)
            }
        }

        constraintSet.constrainHeight(viewId, size.height)
        constraintSet.constrainWidth(viewId, size.width)

        // With null margins, the margins copied by the clone stay as they were.
        margins?.let {
            constraintSet.setMargin(viewId, TOP, margins.top)
            constraintSet.setMargin(viewId, BOTTOM, margins.bottom)
            constraintSet.setMargin(viewId, START, margins.start)
            constraintSet.setMargin(viewId, END, margins.end)
        }

        constraintSet.applyTo(this)
    }
}

/**
 * Sizes the child as a fraction of the parent, using the same ratio on both axes; for example, 0.3
 * gives 30% of the parent's height and 30% of its width.
 */
internal fun ConstraintLayout.resizeChild(child: View, sizeRatio: Float) {
    runCatching {
        val id = child.id
        val constraintSet = ConstraintSet()
        constraintSet.clone(this)
        constraintSet.constrainPercentHeight(id, sizeRatio)
        constraintSet.constrainPercentWidth(id, sizeRatio)
        constraintSet.applyTo(this)
    }
}

internal fun ConstraintLayout.alignChild(
    child: GenericIconButton,
    render: IconButtonRender
) {
    alignChild(
        child.viewId,
        render.alignment,
        render.size,
        render.margins
    )
}

internal fun ConstraintLayout.alignChild(
    child: GenericTextButton,
    render: TextButtonRender
) {
    alignChild(
        child.viewId,
        render.alignment,
        render.size,
        render.margins
    )
}

internal fun ConstraintLayout.alignChild(
    child: CountdownButton,
    render: CountdownButtonRender
) {
    alignChild(
        child.viewId,
        render.alignment,
        render.size,
        render.margins
    )
}

/**
 * Multiplies by the system display density and truncates the result; at density 1.5, 3.dp gives
 * 4.5, which becomes 4.
 */
internal val Int.dp: Int
    get() {
        return (this * Resources.getSystem().displayMetrics.density).toInt()
    }

/**
 * Returns null instead of throwing when Color.parseColor rejects the string, such as text without
 * a leading # or an unknown color name.
 */
fun String.color(): Int? {
    return try {
        Color.parseColor(this)
    } catch (e: Exception) { null }
}

/**
 * Yields null when the parent isn't a ViewGroup, including when there is no parent, and Unit when
 * the view was removed or when the removal threw.
 */
fun View.detachFromParent(): Unit? = try {
    (parent as? ViewGroup)?.removeView(this)
} catch (e: Throwable) {
    Unit
}
