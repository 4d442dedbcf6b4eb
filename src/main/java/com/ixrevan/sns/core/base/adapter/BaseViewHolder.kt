package com.ixrevan.sns.core.base.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T>(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    /**
     * When omitted, position is Int.MAX_VALUE, which is never a real adapter index.
     */
    abstract fun bind(
        item: T,
        position: Int = Int.MAX_VALUE
    )
}
