/*
 * Renders a list of documents that all show the same pending state, whatever their own data.
 * onCreateViewHolder builds a full-width DocumentItemView for each row and hands it to the SDK
 * callbacks. onBindViewHolder passes each non-null item to the holder, which sets the type icon,
 * the PENDING status, the type's title and a fixed pending subtitle. Rows have no click handling.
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

internal class PendingDocumentAdapter :
    BaseListAdapter<Document, PendingDocumentAdapter.PendingDocumentViewHolder>() {

    override fun onBindViewHolder(holder: PendingDocumentViewHolder, position: Int) {
        // A position whose item is null is left unbound, so the reused view keeps whatever it
        // showed before.
        getItem(position)?.let { holder.bind(it, position) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PendingDocumentViewHolder {
        return PendingDocumentViewHolder(
            DocumentItemView(parent.context)
                .apply {
                    // Full width with content height, so each row spans the list and grows with
                    // its title and subtitle.
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // Skipped when no callbacks are registered; otherwise the view is handed over
                    // before its first bind.
                    SdkInstanceHolder.callbacks?.onViewCreated(this)
                }
        )
    }

    class PendingDocumentViewHolder(
        itemView: View
    ) : BaseViewHolder<Document>(itemView) {

        override fun bind(item: Document, position: Int) {
            // Scopes the block to the document type, so title(context) below is resolved on the
            // type, not on the document.
            with(item.type) {
                (itemView as? DocumentItemView)?.run {
                    // A null image loader gives a null drawable, which clears the start icon.
                    val drawable = SdkInstanceHolder.imageLoader?.getDrawable(context, "DocType/${item.type.value}")
                    setIconStart(drawable)

                    // Every row gets PENDING, regardless of the document's review or submission
                    // fields.
                    StatusBinder.setStatus(this, ImageStatus.PENDING)

                    setTitle(title(context))
                    setSubtitle(resolveString(context, R.string.status_pending))
                }
            }
        }
    }
}
