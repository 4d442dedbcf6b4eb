/*
 * Renders documents in their initial state, with the INIT status on every row and no click
 * handling. Rows are full-width DocumentItemViews that are handed to the SDK callbacks when
 * created. Each bind fills the title and subtitle from the document type, and the start icon comes
 * from the image loader.
 */
package com.ixrevan.sns.presentation.documents

import android.view.View
import android.view.ViewGroup
import com.ixrevan.sns.core.SdkInstanceHolder
import com.ixrevan.sns.core.base.adapter.BaseListAdapter
import com.ixrevan.sns.core.base.adapter.BaseViewHolder
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.widget.DocumentItemView
import com.ixrevan.sns.core.widget.ImageStatus
import com.ixrevan.sns.core.widget.StatusBinder

internal class SimpleDocumentAdapter :
    BaseListAdapter<Document, SimpleDocumentAdapter.SimpleDocumentViewHolder>() {

    override fun onBindViewHolder(holder: SimpleDocumentViewHolder, position: Int) {
        // Null items are skipped, and the row keeps what it was last bound to.
        getItem(position)?.let { holder.bind(it, position) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleDocumentViewHolder {
        return SimpleDocumentViewHolder(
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

    class SimpleDocumentViewHolder(
        itemView: View
    ) : BaseViewHolder<Document>(itemView) {

        override fun bind(item: Document, position: Int) {
            // Scoped to the document type, so the title and subtitle below are the type's texts
            // and not per-document values.
            with(item.type) {
                (itemView as? DocumentItemView)?.run {
                    setTitle(title(context))
                    setSubtitle(subtitle(context))

                    val drawable =
                        SdkInstanceHolder.imageLoader?.getDrawable(context, "DocType/${item.type.value}")
                    setIconStart(drawable)

                    // Every row gets INIT, whatever the document's review or submission state.
                    StatusBinder.setStatus(this, ImageStatus.INIT)
                }
            }
        }
    }
}
