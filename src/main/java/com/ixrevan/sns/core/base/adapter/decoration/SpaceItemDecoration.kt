/*
 * Adds a bottom gap of space pixels below every RecyclerView item except the last, so there is no
 * trailing gap.
 */
package com.ixrevan.sns.core.base.adapter.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpaceItemDecoration(
    private val space: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // With three items lastPosition is 2, so rows 0 and 1 get the gap and row 2 does not.
        val lastPosition = (parent.adapter?.itemCount ?: 0) - 1
        if (parent.getChildAdapterPosition(view) != lastPosition) {
            outRect.bottom = space
        }
    }
}
