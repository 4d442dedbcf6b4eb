/*
 * Keeps its own list of items, so later changes to the list passed to setItems don't reach the
 * adapter.
 */
package com.ixrevan.sns.core.base.adapter

import androidx.recyclerview.widget.RecyclerView

abstract class BaseListAdapter<T, VH : BaseViewHolder<T>> : RecyclerView.Adapter<VH>() {

    private val items: ArrayList<T> = ArrayList()

    override fun getItemCount() = items.size

    fun setItems(items: List<T>) {
        this.items.clear()
        this.items.addAll(items)
        // Every update redraws all rows, since no diff is computed.
        notifyDataSetChanged()
    }

    fun getItem(position: Int): T = items[position]
}
