/*
 * Gives every item the same pixel offsets, first and last items included, taking each side from
 * the map.
 */
package com.renbevia.smartplus.presentation.refactor_view.preset

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Space around every item, in px, by side: keys "top_decoration", "bottom_decoration",
 * "left_decoration", "right_decoration".
 */
class RecyclerViewSpacesItemDecoration(private val spaces: HashMap<String, Int>) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A missing key leaves that side at 0, because RecyclerView clears outRect before calling.
        // For example, a map with only top_decoration=8 gives 8 above each item and nothing
        // elsewhere.
        spaces["top_decoration"]?.let { outRect.top = it }
        spaces["bottom_decoration"]?.let { outRect.bottom = it }
        spaces["left_decoration"]?.let { outRect.left = it }
        spaces["right_decoration"]?.let { outRect.right = it }
    }
}
