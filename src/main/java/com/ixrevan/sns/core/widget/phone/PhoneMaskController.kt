/*
 * Formats and checks a phone number typed into a TextInputLayout according to the masks configured
 * for the selected country, with a flag image that opens a country picker. attach wires the text
 * watcher and selects the initial country; each selection loads its flag, clears the number and
 * rebuilds the mask. Each typed insertion reformats the whole text, and validity goes to
 * onValidityChanged after every user edit. bindFlagClick needs attach first, since before it there
 * is no flag view to listen on.
 */
package com.ixrevan.sns.core.widget.phone

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import com.google.android.material.textfield.TextInputLayout
import com.ixrevan.sns.core.common.Country
import com.ixrevan.sns.core.common.FlagLoader
import com.ixrevan.sns.core.data.model.AppConfig
import com.ixrevan.sns.core.data.model.CountryMasks
import com.ixrevan.sns.core.data.model.remote.Mask
import com.ixrevan.sns.core.widget.country.CountryPickerSheet
import com.ixrevan.sns.core.widget.text.EmptyTextWatcher
import com.ixrevan.sns.core.widget.text.clearText
import com.ixrevan.sns.core.widget.text.concatItems

internal class PhoneMaskController(
    private val context: Context,
    private var appConfig: AppConfig,
    private val onValidityChanged: ((isValid: Boolean) -> Unit)? = null
) {

    private var inputLayout: TextInputLayout? = null
    private var flagView: ImageView? = null
    private var selectedCountry: Country? = null
    private var mask: Mask? = null

    private val textWatcher = object : EmptyTextWatcher() {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Edits made by insertText carry the "#" tag and are skipped, so reformatting does not
            // re-enter itself. Deletions (count 0) leave the text as it is and only report
            // validity.
            if (inputLayout?.tag != "#") {
                if (count != 0) {
                    updateMask()
                }
                onValidityChanged?.invoke(isValid())
            }
        }
    }

    fun attach(input: TextInputLayout, flagView: ImageView?, selectedCountry: Country?) {
        this.inputLayout = input
        input.editText?.setInputType(InputType.TYPE_CLASS_PHONE)
        input.editText?.addTextChangedListener(textWatcher)

        input.isStartIconVisible = false
        input.isStartIconCheckable = false
        input.setStartIconTintList(null)
        this.flagView = flagView

        // A null country returns early and leaves the mask unset, so isValid stays false until one
        // is picked.
        selectCountry(selectedCountry)
    }

    fun bindFlagClick(fragmentManager: FragmentManager) {
        this.flagView?.setOnClickListener {
            val countryPicker = CountryPickerSheet.newInstance(appConfig)
            countryPicker.onCountrySelected = { selectCountry(it) }
            countryPicker.show(fragmentManager, "tag-country-picker")
        }
    }

    /**
     * False while nothing is attached or no mask has been built yet.
     */
    fun isValid(): Boolean {
        val value = inputText ?: return false
        return mask?.validate(value.toString()) ?: false
    }

    private val inputText: CharSequence? get() = inputLayout?.editText?.text

    private fun insertText(text: CharSequence) {
        // The "#" tag marks programmatic edits so that the text watcher ignores them
        inputLayout?.tag = "#"
        inputLayout?.editText?.clearText()
        inputLayout?.editText?.append(text)
        inputLayout?.tag = null
    }

    private fun updateMask() {
        // Used when the config has no masks for the country: a 15-place template with an empty
        // country code, matching the 15 used below if the mask gives no length.
        val fallbackMask = Mask("", listOf("###############"))
        mask = CountryMasks.getPhoneMasks(appConfig)?.get(selectedCountry?.code) ?: fallbackMask
        inputLayout?.editText?.filters = arrayOf(
            InputFilter.LengthFilter(mask?.getMaxLength() ?: 15)
        )
        // Templates are tried shortest first; the first one longer than the current text wins,
        // otherwise the longest, and the current text already counts the '+' and country code. A
        // mask with no templates ends here without touching the text.
        val candidates = mask?.masks?.sortedWith(LengthComparator())
        val template = candidates?.firstOrNull { it.length > (inputText?.length ?: 0) } ?: candidates?.lastOrNull() ?: return
        val newText = inputText ?: return

        val numbers = mask?.getPureNumber(newText.toString())?.toMutableList() ?: mutableListOf()
        // Inserts each missing separator at its template position; every insertion shifts the
        // rest, keeping later indices aligned. If numbers holds 1234 and the template is "###-#",
        // it becomes 123-4.
        template.forEachIndexed { index, c ->
            if (numbers.size > index) {
                when {
                    c == ' ' && numbers[index] != ' ' -> numbers.add(index, ' ')
                    c == '-' && numbers[index] != '-' -> numbers.add(index, '-')
                    c == '(' && numbers[index] != '(' -> numbers.add(index, '(')
                    c == ')' && numbers[index] != ')' -> numbers.add(index, ')')
                    c == '+' && numbers[index] != '+' -> numbers.add(index, '+')
                }
            }

        }

        // The prefix is added after formatting, so template positions line up with the number
        // alone; with country code 7 the example above becomes +7123-4.
        numbers.add(0, '+')
        numbers.addAll(1, mask?.countryCode?.toList() ?: emptyList())
        // A lone '+' is never written: with the fallback's empty country code, an empty field
        // stays empty.
        if (numbers.size > 1) insertText(numbers.concatItems())
    }

    /**
     * Clearing goes through the watcher without the tag, so it only reports validity; updateMask
     * then writes the '+' and country code into the empty field.
     */
    private fun selectCountry(country: Country?) {
        if (country == null) return
        selectedCountry = country
        val flag = FlagLoader.load(country, context)
        flagView?.setImageDrawable(flag)
        inputLayout?.editText?.clearText()
        updateMask()
    }

    /**
     * Orders templates by length alone; sortedWith keeps equal-length templates in their
     * configured order.
     */
    private class LengthComparator : Comparator<String> {
        override fun compare(a: String, b: String): Int = compareValues(a.length, b.length)
    }
}
