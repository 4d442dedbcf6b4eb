/*
 * Renders documents as submitted or not submitted and reports a click on a row to the listener
 * given to the adapter. Rows are full-width DocumentItemViews that are handed to the SDK callbacks
 * when created. Binding reads item.isSubmitted once for the subtitle and once for the status, so
 * the two always agree. The holder is an inner class so that it can reach listener.
 */
package com.ixrevan.sns.presentation.documents

import android.view.View
import android.view.ViewGroup
import com.ixrevan.sns.R
import com.ixrevan.sns.core.SdkInstanceHolder
import com.ixrevan.sns.core.base.adapter.BaseListAdapter
import com.ixrevan.sns.core.base.adapter.BaseViewHolder
import com.ixrevan.sns.core.common.resolveString
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.widget.DocumentItemView
import com.ixrevan.sns.core.widget.ImageStatus
import com.ixrevan.sns.core.widget.StatusBinder

/**
 * Shows documents as submitted or not yet submitted.
 */
internal class SubmittedDocumentAdapter(
    private val listener: (Document) -> Unit
) : BaseListAdapter<Document, SubmittedDocumentAdapter.SubmittedDocumentViewHolder>() {

    override fun onBindViewHolder(holder: SubmittedDocumentViewHolder, position: Int) {
        // Null items are skipped, and the row keeps what it was last bound to.
        getItem(position)?.let { holder.bind(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubmittedDocumentViewHolder {
        return SubmittedDocumentViewHolder(
            DocumentItemView(parent.context)
                .apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // Skipped when no callbacks are registered.
                    SdkInstanceHolder.callbacks?.onViewCreated(this)
                }
        )
    }

    inner class SubmittedDocumentViewHolder(
        itemView: View
    ) : BaseViewHolder<Document>(itemView) {

        override fun bind(item: Document, position: Int) {
            with(item.type) {
                (itemView as? DocumentItemView)?.run {
                    setTitle(title(context))
                    // A submitted document reads as in review, using the same string as the review
                    // list. Otherwise it reads as not submitted.
                    setSubtitle(resolveString(context, if (item.isSubmitted) R.string.status_in_review else R.string.status_not_submitted))

                    // The same "DocType/" key as the other adapters, so a type keeps one icon
                    // across lists. A null image loader clears the icon.
                    val drawable = SdkInstanceHolder.imageLoader?.getDrawable(context, "DocType/${item.type.value}")
                    setIconStart(drawable)

                    // Submitted gives PENDING and not submitted gives INIT, matching the subtitle
                    // chosen above. For example, isSubmitted = true gives the in-review text with
                    // PENDING.
                    StatusBinder.setStatus(this, if (item.isSubmitted) ImageStatus.PENDING else ImageStatus.INIT)
                }
            }
            // Replaced on every bind, so a recycled row reports its current document. The whole
            // row is the click target.
            itemView.setOnClickListener { listener(item) }
        }
    }
}
