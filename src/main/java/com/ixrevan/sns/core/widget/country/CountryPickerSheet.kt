/*
 * Shows a bottom-sheet fragment that hosts a country field view filled from the AppConfig held in
 * its arguments, so it must be created through newInstance. When shown, the sheet is stretched to
 * the screen height and expanded. Shortly after its view exists, it opens the field's own country
 * picker. When that picker is dismissed, the sheet closes itself and reports, through
 * onCountrySelected, the Country whose name equals the field's value, or null.
 */
package com.ixrevan.sns.core.widget.country

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixrevan.sns.core.R
import com.ixrevan.sns.core.common.Country
import com.ixrevan.sns.core.data.model.AppConfig
import com.ixrevan.sns.core.data.model.CountryMasks
import com.ixrevan.sns.core.widget.SNSApplicantDataSelectionCountryFieldView

internal class CountryPickerSheet : BottomSheetDialogFragment() {

    companion object {

        /**
         * Stores the config under "config", the same key onViewCreated reads back.
         */
        fun newInstance(appConfig: AppConfig) = CountryPickerSheet()
            .also { fragment ->
                val args = Bundle()
                args.putParcelable("config", appConfig)
                fragment.arguments = args
            }
    }

    /**
     * Held only in this instance and not in the arguments, so it has to be set again on any newly
     * created fragment.
     */
    var onCountrySelected: ((Country?) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Runs once the dialog is shown, when the Material bottom-sheet container view can be
            // found.
            setOnShowListener { di ->
                val sheet = di as BottomSheetDialog
                val bottomSheet = sheet.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
                val bottomSheetBehaviour = BottomSheetBehavior.from(bottomSheet)
                bottomSheet.apply {
                    val lp = layoutParams
                    val screenHeight = getScreenHeight()
                    // Sets the sheet's height to the full display height in pixels. If there are
                    // no layout params, the height is left unchanged.
                    lp?.height = screenHeight
                    layoutParams = lp
                }
                // Without this, the sheet would open at its collapsed peek height instead of fully
                // expanded.
                bottomSheetBehaviour.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    private fun getScreenHeight(): Int {
        val metrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.heightPixels
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.country_picker_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws if the "config" argument is missing, so newInstance is a precondition.
        val appConfig = arguments?.getParcelable<AppConfig>("config") as AppConfig
        val countryPickerField = view.findViewById<SNSApplicantDataSelectionCountryFieldView>(R.id.country_field)

        // Missing masks give an empty map and therefore an empty country list.
        val items = CountryMasks.masks(appConfig).orEmpty()
        countryPickerField.items = Country.fromMap(items)
        // Cleared so the lookup below finds a country only if the user picked one.
        countryPickerField.value = ""

        // Waits 50 ms after view creation before opening the picker.
        countryPickerField.postDelayed({
            countryPickerField.showCountryPicker(
                DialogInterface.OnDismissListener {
                    dismiss()
                    // Takes the first item whose name equals the field value. If the value is
                    // still "", this gives null.
                    val country = countryPickerField.items.find { it.countryName == countryPickerField.value }
                    onCountrySelected?.invoke(country)
                }
            )
        }, 50L)
    }
}
