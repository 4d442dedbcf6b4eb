/*
 * Runs a document photo screen that lets the user rotate a captured image, review document-type
 * warnings in a bottom sheet and launch photo or selfie pickers, all driven by a WarningViewModel
 * held as presenter. Each LiveData from the presenter has an observer in onViewCreated that
 * toggles views or starts activities, and user clicks go back to presenter methods. The bottom
 * sheet behavior is built by initBottomSheet at the end of onViewCreated, before the observers
 * first run once the view lifecycle starts, and showWarning, showPendingWarning and
 * collapseWarning all use it. Picker results return through onActivityResult and go to
 * presenter.onResult.
 */
package com.ixrevan.sns.presentation.screen.document.warning

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.isVisible
import androidx.transition.TransitionManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ixrevan.camera.selfie.with.document.presentation.SNSSelfieWithDocumentPickerActivity
import com.ixrevan.sns.R
import com.ixrevan.sns.camera.photo.presentation.SNSPhotoDocumentPickerActivity
import com.ixrevan.sns.core.base.analytics.Analytics.Screen.Scene
import com.ixrevan.sns.core.common.ActivityCallback
import com.ixrevan.sns.core.data.model.DocTypeHelper
import com.ixrevan.sns.core.data.model.DocumentResult
import com.ixrevan.sns.core.data.model.IdentitySide
import com.ixrevan.sns.core.widget.SNSRotationImageView
import com.ixrevan.sns.presentation.screen.document.BaseScreenFragment

internal abstract class BaseWarningFragment<VM : WarningViewModel> : BaseScreenFragment<VM>() {

    /**
     * Each getter runs findViewById on every access, so it yields null before the view exists or
     * after it is destroyed, hence the safe calls throughout.
     */
    private val contentGroup: Group? get() = view?.findViewById(R.id.snsRotateContent)
    private val rotationImage: SNSRotationImageView? get() = view?.findViewById(R.id.snsRotateImageView)

    private val primaryButton: Button? get() = view?.findViewById(R.id.snsRotatePrimaryButton)
    private val secondaryButton: Button? get() = view?.findViewById(R.id.snsRotateSecondaryButton)

    private val titleView: TextView? get() = view?.findViewById(R.id.snsRotateTitle)
    private val subtitleView: TextView? get() = view?.findViewById(R.id.snsRotateSubtitle)
    private val infoTextView: TextView? get() = view?.findViewById(R.id.snsRotatePreviousDocType)

    private val bottomSheetView: ViewGroup? get() = view?.findViewById(R.id.snsDocumentBottomSheetContainer)
    /**
     * Open so subclasses can supply their own heading; it is read each time showState turns true.
     */
    open val title: CharSequence get() = getStringById(R.string.sns_document_rotate_title)

    /**
     * Assigned in initBottomSheet and used by the sheet show and collapse methods; reading it
     * before that assignment throws.
     */
    lateinit var bsbWarning: BottomSheetBehavior<ViewGroup>

    override val layoutId: Int get() = R.layout.sns_fr_rotate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // True shows the content group with title, instruction, rotate and skip buttons; false
        // hides them all and clears the image.
        presenter.showState.observe(viewLifecycleOwner) { show ->
            bottomSheetView?.let { TransitionManager.beginDelayedTransition(it) }
            contentGroup?.isVisible = show
            // The info text is hidden on every show change and only the docTypesState observer
            // shows it again.
            infoTextView?.visibility = View.GONE

            if (show) {
                titleView?.apply {
                    visibility = View.VISIBLE
                    text = title
                }
                subtitleView?.apply {
                    visibility = View.VISIBLE
                    text = getStringById(R.string.sns_document_instruction)
                }

                primaryButton?.apply {
                    text = getStringById(R.string.sns_rotate)
                    setOnClickListener {
                        // Sends the image view's current rotation to the presenter rather than
                        // tracking the angle here.
                        rotationImage?.let { image -> presenter.rotate(image.rotationDegrees) }
                    }
                }
                // The rotate button shows only while no doc-types state is held, so once
                // docTypesState has a value a later true showState leaves it hidden.
                primaryButton?.visibility =
                    if (presenter.docTypesState.value == null)
                        View.VISIBLE
                    else
                        View.GONE

                secondaryButton?.apply {
                    text = getStringById(R.string.sns_skip)
                    setOnClickListener { presenter.skip() }
                }
            } else {
                titleView?.visibility = View.GONE
                subtitleView?.visibility = View.GONE
                primaryButton?.visibility = View.GONE
                secondaryButton?.visibility = View.GONE
                rotationImage?.clearImage()
            }
        }
        // Forwarded only when the host activity implements ActivityCallback; otherwise the change
        // is dropped.
        presenter.showChanged.observe(viewLifecycleOwner) { show ->
            (activity as? ActivityCallback)?.onShowChanged(show)
        }
        presenter.warningEvent.observe(viewLifecycleOwner) {
            // Returns early when the event is null or getContentIfNotHandled yields null, so the
            // dialog opens only for unconsumed content.
            it?.getContentIfNotHandled() ?: return@observe
            // The user's choice reaches the presenter as setAllowed(true) or setAllowed(false).
            MaterialAlertDialogBuilder(requireContext())
                .setMessage(getStringById(R.string.sns_document_warning_message))
                .setPositiveButton(getStringById(R.string.sns_document_warning_accept)) { _, _ -> presenter.setAllowed(true) }
                .setNegativeButton(getStringById(R.string.sns_document_skip)) { _, _ -> presenter.setAllowed(false) }
                .show()
        }
        presenter.photoCaptureEvent.observe(viewLifecycleOwner) {
            it?.getContentIfNotHandled()?.let { request ->
                rotationImage?.clearImage()
                // Direct capture opens the picker at once; otherwise the host's startCapture gets
                // the doc type, scene and flow name plus a callback that opens the picker, and
                // nothing launches if the activity is not an ActivityCallback.
                if (request.isDirectCapture) {
                    startPhotoPicker(request)
                } else {
                    // Back maps to SCAN_BACKSIDE and any other side to SCAN_FRONTSIDE.
                    val scene = when (request.side) {
                        IdentitySide.Back -> Scene.SCAN_BACKSIDE
                        else -> Scene.SCAN_FRONTSIDE
                    }
                    (activity as? ActivityCallback)?.startCapture(request.document.type.value, scene.sceneName, request.flowName) {
                        startPhotoPicker(request)
                    }
                }
            }
        }
        presenter.selfieCaptureEvent.observe(viewLifecycleOwner) {
            it?.getContentIfNotHandled()?.let { request ->
                if (request.isDirectCapture) {
                    startSelfiePicker(request)
                } else {
                    (activity as? ActivityCallback)?.startCapture(request.document.type.value, Scene.PHOTOSELFIE.sceneName, request.flowName) {
                        startSelfiePicker(request)
                    }
                }
            }
        }
        // A null value passes a null bitmap with 0 degrees to the image view.
        presenter.rotatedBitmap.observe(viewLifecycleOwner) { rotateBitmap ->
            rotationImage?.setBitmapWithRotation(rotateBitmap?.bitmap, rotateBitmap?.degree ?: 0)
        }
        // Looked up once here; INVISIBLE keeps the rotate buttons' layout space when not allowed.
        val rotateClockwiseButton = view.findViewById<ImageButton>(R.id.snsRotateZoomIn)
        val rotateCounterClockwiseButton = view.findViewById<ImageButton>(R.id.snsRotateZoomOut)
        presenter.buttonsAllowed.observe(viewLifecycleOwner) { allow ->
            rotateClockwiseButton?.visibility = if (allow) View.VISIBLE else View.INVISIBLE
            rotateCounterClockwiseButton?.visibility = if (allow) View.VISIBLE else View.INVISIBLE
        }
        presenter.docTypesState.observe(viewLifecycleOwner) { state ->
            state ?: return@observe
            // Each doc type name replaces the {docTypes} placeholder on its own line, so two types
            // give a two-line list; isWarning then picks the reupload sheet or the continue and
            // cancel sheet.
            val message = state.text.toString()
                .replace("{docTypes}", state.docTypes.map { DocTypeHelper.getName(DocTypeHelper.getKey(it), requireContext()) }.joinToString("\n"))
            if (state.isWarning) {
                showWarning(message)
            } else {
                showPendingWarning(message)
            }

            infoTextView?.apply {
                visibility = View.VISIBLE
                text = DocTypeHelper.getName(DocTypeHelper.getKey(state.docType), requireContext())
            }

            // INVISIBLE rather than GONE keeps these views' layout space while the sheet is shown.
            titleView?.visibility = View.INVISIBLE
            subtitleView?.visibility = View.INVISIBLE
            primaryButton?.visibility = View.INVISIBLE
            secondaryButton?.visibility = View.INVISIBLE
        }
        rotateClockwiseButton?.setOnClickListener {
            rotationImage?.rotateClockwise()
        }
        rotateCounterClockwiseButton?.setOnClickListener {
            rotationImage?.rotateCounterClockwise()
        }
        // Hidden at start until a docTypesState value arrives.
        infoTextView?.visibility = View.GONE

        // Must run here so bsbWarning is set before any observer calls the sheet methods.
        initBottomSheet()
    }

    /**
     * Shows the message with a single reupload button that hides the sheet and asks the presenter
     * to dismiss.
     */
    private fun showWarning(text: CharSequence) {
        bottomSheetView?.findViewById<TextView>(R.id.snsDocumentBottomSheetText)?.let {
            it.text = text
            it.visibility = View.VISIBLE
        }
        bottomSheetView?.findViewById<Button>(R.id.snsDocumentBottomSheetPrimary)?.let {
            it.text = getStringById(R.string.sns_document_reuploadIt)
            it.setOnClickListener {
                collapseWarning()
                presenter.onDismissRequested()
            }
        }
        bottomSheetView?.findViewById<Button>(R.id.snsDocumentBottomSheetSecondary)?.apply {
            isVisible = false
        }
        // Peek height leaves the message text out of the collapsed sheet
        bottomSheetView?.also { OneShotPreDrawListener.add(it) {
            val textHeight = bottomSheetView?.findViewById<TextView>(R.id.snsDocumentBottomSheetText)?.height ?: 0
            // Example: a 600 px sheet with 200 px of text gets a 400 px peek height; a missing
            // text view counts as 0.
            bsbWarning.setPeekHeight((bottomSheetView?.height ?: 0) - textHeight)
        } }
        // Reaching STATE_EXPANDED makes the callback in initBottomSheet turn hideable off, so the
        // user cannot swipe the sheet away.
        bsbWarning.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    private fun initBottomSheet() {
        bottomSheetView?.findViewById<TextView>(R.id.snsDocumentBottomSheetTitle)
            ?.text = getStringById(R.string.sns_document_bottom_sheet_title_ok)

        // Without the container bsbWarning stays unassigned and setup stops here.
        val warning = bottomSheetView ?: return
        bsbWarning = BottomSheetBehavior.from(warning).apply {
            addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Only the expanded state disables hiding; collapseWarning re-enables it
                    // before hiding.
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) bsbWarning.setHideable(false)
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}

            })
        }

        // The sheet starts hidden until a doc-types state asks for it.
        collapseWarning()
    }

    /**
     * BottomSheetBehavior ignores STATE_HIDDEN while not hideable, so hideable is set to true
     * first.
     */
    private fun collapseWarning() {
        bsbWarning.apply {
            setHideable(true)
            setState(BottomSheetBehavior.STATE_HIDDEN)
        }
        infoTextView?.visibility = View.GONE
    }

    /**
     * Shows the message with continue and cancel buttons that hide the sheet and call
     * onContinueRequested or onDismissRequested.
     */
    private fun showPendingWarning(text: CharSequence) {
        bottomSheetView?.findViewById<TextView>(R.id.snsDocumentBottomSheetText)?.let {
            it.text = text
            it.visibility = View.VISIBLE
        }
        bottomSheetView?.findViewById<Button>(R.id.snsDocumentBottomSheetPrimary)?.let {
            it.text = getStringById(R.string.sns_document_bottom_sheet_continue_button)
            it.setOnClickListener {
                collapseWarning()
                presenter.onContinueRequested()
            }
        }
        bottomSheetView?.findViewById<Button>(R.id.snsDocumentBottomSheetSecondary)?.let {
            it.text = getStringById(R.string.sns_document_bottom_sheet_cancel_button)
            it.setOnClickListener {
                collapseWarning()
                presenter.onDismissRequested()
            }
            // Made visible again because showWarning hides this button.
            it.isVisible = true
        }
        // Peek height leaves the message text out of the collapsed sheet
        bottomSheetView?.also { OneShotPreDrawListener.add(it) {
            val textHeight = bottomSheetView?.findViewById<TextView>(R.id.snsDocumentBottomSheetText)?.height ?: 0
            bsbWarning.setPeekHeight((bottomSheetView?.height ?: 0) - textHeight)
        } }
        bsbWarning.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only REQUEST_CODE results are forwarded and the result code is ignored; missing data
        // passes null to onResult.
        when (requestCode) {
            REQUEST_CODE -> {
                presenter.onResult(data?.getParcelableExtra<DocumentResult>("DOCUMENT_RESULT"))
            }
        }
    }

    /**
     * Opens the photo picker for the requested side and gallery option, then adds the country as
     * an extra.
     */
    private fun startPhotoPicker(request: WarningViewModel.CaptureRequest) {
        val intent = SNSPhotoDocumentPickerActivity.createIntent(
            requireContext(), session, request.applicant, request.document.type, request.side, request.isGalleryAvailable, request.idDocType
        )
        intent.putExtra("EXTRA_COUNTRY", request.country)
        startActivityForResult(intent, REQUEST_CODE)
    }

    /**
     * Unlike the photo picker, the selfie picker gets no side, id doc type or country.
     */
    private fun startSelfiePicker(request: WarningViewModel.CaptureRequest) {
        val intent = SNSSelfieWithDocumentPickerActivity.createIntent(
            requireContext(), session, request.applicant, request.document.type, request.isGalleryAvailable
        )
        startActivityForResult(intent, REQUEST_CODE)
    }

    companion object {
        /**
         * Both pickers share this code, so onActivityResult handles their results the same way.
         */
        private const val REQUEST_CODE = 1
    }
}
