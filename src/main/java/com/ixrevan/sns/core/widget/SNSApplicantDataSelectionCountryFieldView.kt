/*
 * Shows a country field whose edit text, on gaining focus or being clicked, opens a full-screen
 * dialog with an autocomplete list built from items through CountryAdapter. Text typed or picked
 * in that dialog is copied into the inherited value on every change. The dialog closes when an
 * entry is chosen or the Done action is pressed. Each opening builds a new dialog and adapter.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import com.ixrevan.sns.core.R
import com.ixrevan.sns.core.common.Country
import com.ixrevan.sns.core.common.clearFocusAndHideKeyboard
import com.ixrevan.sns.core.widget.country.CountryAdapter

internal class SNSApplicantDataSelectionCountryFieldView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.sns_applicantDataSelectionCountryFieldViewStyle
) : SNSBaseFieldView(context, attrs, defStyleAttr) {

    /**
     * Read only when showCountryPicker builds its adapter, so a new list reaches the next dialog
     * opened.
     */
    var items: List<Country> = emptyList()

    /**
     * Both focus gain and click open the picker; the click listener covers taps on a field that
     * already has focus, where no focus change fires.
     */
    init {
        getInputLayout().editText?.setOnFocusChangeListener(this::onFocusChanged)
        getInputLayout().editText?.setOnClickListener(this::onClick)
    }

    private fun onFocusChanged(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            showCountryPicker()
        }
    }

    private fun onClick(v: View) {
        showCountryPicker()
    }

    /**
     * onDismissListener, when given, is attached to the dialog built by this call; the field's own
     * focus and click handlers pass none.
     */
    fun showCountryPicker(onDismissListener: DialogInterface.OnDismissListener? = null) {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.sns_layout_bottom_dialog_dropdown, null)
        val dialog = MaterialAlertDialogBuilder(context)
            .setView(dialogView)
            .setCancelable(true)
            .create()

        // If the layout has no such view, or its edit text is not an autocomplete view, every step
        // on it below is skipped and the dialog shows no suggestions.
        val autoCompleteTextView = dialogView.findViewById<TextInputLayout>(R.id.sns_rootView)?.editText as? AppCompatAutoCompleteTextView
        autoCompleteTextView?.setAdapter(CountryAdapter(context, R.layout.sns_item_dropdown, items))
        // Only hides the keyboard and closes the dialog; value is written by the text watcher and
        // the Done action, not here.
        autoCompleteTextView?.onItemClickListener = AdapterView.OnItemClickListener { _, _, _, _ ->
            autoCompleteTextView.clearFocusAndHideKeyboard()
            dialog.dismiss()
        }
        // Cleared before the watcher is added, so opening the picker keeps the field's value.
        autoCompleteTextView?.setText(null)
        autoCompleteTextView?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Copies the whole field on each change, so value also follows partial typing, not
                // just a picked country.
                value = autoCompleteTextView.text.toString()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // Tapping the field reopens the suggestion list if it was closed, without rebuilding it.
        autoCompleteTextView?.setOnClickListener {
            if (!autoCompleteTextView.isPopupShowing) {
                autoCompleteTextView.showDropDown()
            }
        }
        // Done keeps whatever was typed, even text matching no country, and consumes the action;
        // other actions return false and get the default handling.
        autoCompleteTextView?.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                value = v.text.toString()
                dialog.dismiss()
                true
            } else false
        }

        // Window features are requested before show(), while the dialog content is not yet
        // installed; the transparent match-parent window leaves all drawing to the inflated
        // layout.
        dialog.window?.apply {
            requestFeature(Window.FEATURE_NO_TITLE)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        onDismissListener?.let { dialog.setOnDismissListener(it) }
        dialog.show()
        // Runs after show() so the field is attached when its list is opened and focus is taken.
        autoCompleteTextView?.apply {
            showDropDown()
            requestFocus()
        }
    }
}
