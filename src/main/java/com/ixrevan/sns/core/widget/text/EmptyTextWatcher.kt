/*
 * Gives TextWatcher no-op before and after callbacks, so subclasses implement only onTextChanged.
 */
package com.ixrevan.sns.core.widget.text

import android.text.Editable
import android.text.TextWatcher

/**
 * Stub with empty implementation
 */
internal abstract class EmptyTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable?) {}
}
