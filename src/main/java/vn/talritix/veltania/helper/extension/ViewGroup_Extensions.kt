package vn.talritix.veltania.helper.extension

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Inflate a layout resource to this [ViewGroup] instance.
 *
 * @param layoutRes Layout resource id.
 *
 * @return Inflated view.
 */
fun ViewGroup.inflate(layoutRes: Int): View {
    // With attachToRoot false, the layout params come from this parent, but the caller must add
    // the view itself.
    return LayoutInflater.from(context).inflate(layoutRes, this, false)
}

/**
 * Get this [ViewGroup] children as a [List].
 */
fun ViewGroup.getChildren(): List<View> {
    // Returns a snapshot, so children added or removed later are not reflected.
    return (0 until childCount).map { getChildAt(it) }
}

/**
 * Access the child [View] at a [i] position.
 *
 * @param i View index.
 */
operator fun ViewGroup.get(i: Int): View = getChildAt(i)

/**
 * Remove a [child] view from this [ViewGroup] instance.
 *
 * @param child View to be removed.
 */
operator fun ViewGroup.minusAssign(child: View) = removeView(child)

/**
 * Add a [child] view to this [ViewGroup] instance.
 *
 * @param child View to be added.
 */
operator fun ViewGroup.plusAssign(child: View) = addView(child)

/**
 * Check the presence of a [child] view in this [ViewGroup] instance.
 *
 * @param child View to be checked.
 */
operator fun ViewGroup.contains(child: View) = indexOfChild(child) != -1

/**
 * Get the first child [View] of this [ViewGroup].
 */
fun ViewGroup.first() = get(0)

/**
 * Iterate over the child [View] inside this [ViewGroup].
 */
fun ViewGroup.forEach(action: (view: View) -> Unit) {
    // The child count is read once, so action must not add or remove children.
    for (i in 0 until childCount) {
        action(getChildAt(i))
    }
}

/**
 * Iterate over the child [View] inside this [ViewGroup].
 */
fun ViewGroup.forEachIndexed(action: (pos: Int, view: View) -> Unit) {
    // The child count is read once, so action must not add or remove children.
    for (i in 0 until childCount) {
        action(i, getChildAt(i))
    }
}
