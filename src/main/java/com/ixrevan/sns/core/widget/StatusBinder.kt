/*
 * Pushes an ImageStatus onto views: the status icon into an image view, and the status colour into
 * a document row's subtitle or a status header's title. The SNSImageView status property stores
 * the status and draws its icon in one step, so reading it back gives the last value set.
 */
package com.ixrevan.sns.core.widget

import android.widget.ImageView
import androidx.core.content.ContextCompat

/**
 * Applies an [ImageStatus] to the views that show one.
 */
internal object StatusBinder {

    /**
     * Shows the status icon; INIT clears the image. Callers may set their own drawable afterwards.
     */
    fun bind(view: ImageView, status: ImageStatus) {
        view.setImageResource(status.icon)
    }

    /**
     * Colours the row's subtitle with the status colour.
     */
    fun setStatus(view: DocumentItemView, status: ImageStatus) {
        view.subtitleView.setTextColor(ContextCompat.getColor(view.context, status.color))
    }
}

internal fun bind(view: SNSImageView, status: ImageStatus) {
    view.status = status
}

internal var SNSImageView.status: ImageStatus
    get() = imageStatus
    set(value) {
        // Stored before the icon is drawn, so the getter already reports the new status while the
        // image is being set.
        imageStatus = value
        StatusBinder.bind(this, value)
    }

/**
 * Colours the header's title with the status colour.
 */
internal fun SNSStatusHeaderView.bindStatus(status: ImageStatus) {
    // status.color is a colour resource, resolved against the header's context before it is
    // applied.
    titleView.setTextColor(ContextCompat.getColor(context, status.color))
}
