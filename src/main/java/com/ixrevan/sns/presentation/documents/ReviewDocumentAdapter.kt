/*
 * Renders documents with their review outcome and reports a click on a row to the listener given
 * to the adapter. Each row is a full-width DocumentItemView that is handed to the SDK callbacks
 * when created. Binding derives one status and one subtitle from isReviewing and review.answer,
 * and isReviewing takes precedence over any answer. The holder is an inner class so that it can
 * reach listener.
 */
package com.ixrevan.sns.presentation.documents

import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import com.ixrevan.sns.R
import com.ixrevan.sns.core.SdkInstanceHolder
import com.ixrevan.sns.core.base.adapter.BaseListAdapter
import com.ixrevan.sns.core.base.adapter.BaseViewHolder
import com.ixrevan.sns.core.common.resolveString
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.ReviewAnswerType
import com.ixrevan.sns.core.widget.DocumentItemView
import com.ixrevan.sns.core.widget.ImageStatus
import com.ixrevan.sns.core.widget.StatusBinder

/**
 * Shows documents with their review state; a click on an item is passed to [listener].
 */
internal class ReviewDocumentAdapter(
    private val listener: (Document) -> Unit
) : BaseListAdapter<Document, ReviewDocumentAdapter.ReviewDocumentViewHolder>() {

    override fun onBindViewHolder(holder: ReviewDocumentViewHolder, position: Int) {
        // Null items are skipped, and the row keeps what it was last bound to.
        getItem(position)?.let { holder.bind(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReviewDocumentViewHolder {
        return ReviewDocumentViewHolder(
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

    inner class ReviewDocumentViewHolder(
        itemView: View
    ) : BaseViewHolder<Document>(itemView) {

        override fun bind(item: Document, position: Int) {
            (itemView as? DocumentItemView)?.run {
                StatusBinder.setStatus(
                    this,
                    when {
                        item.isReviewing -> ImageStatus.PENDING
                        item.review?.answer == ReviewAnswerType.Red -> ImageStatus.REJECTED
                        item.review?.answer == ReviewAnswerType.Green -> ImageStatus.APPROVED
                        else -> ImageStatus.REJECTED
                    }
                )

                val drawable = SdkInstanceHolder.imageLoader?.getDrawable(context, "DocType/${item.type.value}")
                setIconStart(drawable)

                // Rows are recycled and only the Red branch sets an end icon. Clearing it first
                // stops a rejected mark from staying on a row reused for another document.
                setIconEnd(null)
                if (item.isReviewing) {
                    setSubtitle(resolveString(context, R.string.status_in_review))
                } else {
                    when (item.review?.answer) {
                        ReviewAnswerType.Green -> {
                            // Null clears any subtitle left from an earlier binding of this view.
                            setSubtitle(null)
                        }
                        ReviewAnswerType.Red -> {
                            // Trailing line breaks and surrounding whitespace are dropped from the comment
                            setSubtitle(item.review?.moderationComment?.trimEnd { it == '\n' }?.trim())
                            // Only rejected documents get the end icon, and its drawable is
                            // resolved against the current theme.
                            setIconEnd(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_rejected, context.theme))
                        }
                        else -> {
                            // Covers a missing review and any answer value other than Green or
                            // Red.
                            setSubtitle(resolveString(context, R.string.status_not_submitted))
                        }
                    }
                }
                setTitle(item.type.title(context))
            }
            // Set again on every bind, so a recycled view reports the document it now shows and
            // not one bound earlier.
            itemView.setOnClickListener {
                listener.invoke(item)
            }
        }
    }
}
