/*
 * Gives bottom-sheet dialogs a shared theme and layout inflation. Subclasses supply only a layout
 * id, which onCreateView inflates, and onCreateDialog builds the BottomSheetDialog with the theme
 * that getTheme returns.
 */
package com.ixrevan.sns.core.base

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixrevan.sns.core.R

abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment adds the returned view to its container
        // itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    protected abstract fun getLayoutId(): Int

    override fun getTheme(): Int = R.style.Theme_SNSCore_BottomSheet

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // theme reads getTheme(), so a subclass overriding getTheme changes this dialog's style as
        // well.
        return BottomSheetDialog(requireContext(), theme)
    }
}
