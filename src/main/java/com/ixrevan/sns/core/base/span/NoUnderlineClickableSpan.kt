/*
 * A clickable span styled as a link but without an underline; subclasses supply only onClick.
 */
package com.ixrevan.sns.core.base.span

import android.text.TextPaint
import android.text.style.ClickableSpan

abstract class NoUnderlineClickableSpan : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // This must run after super, which turns the underline on.
        ds.isUnderlineText = false
    }
}
