/*
 * Plain image view with one extra field that holds a review status and starts as INIT.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view that keeps the [ImageStatus] last applied through [status].
 */
internal class SNSImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Only stored here; changing it does not redraw the view.
     */
    internal var imageStatus: ImageStatus = ImageStatus.INIT
}
