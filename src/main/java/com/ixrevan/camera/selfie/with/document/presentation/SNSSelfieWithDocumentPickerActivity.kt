package com.ixrevan.camera.selfie.with.document.presentation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.viewModels
import com.otaliastudios.cameraview.CameraView
import com.ixrevan.camera.selfie.with.document.R
import com.ixrevan.sns.camera.BaseSelfieCameraActivity
import com.ixrevan.sns.core.common.SNSSession
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.base.BaseViewModel
import com.ixrevan.sns.core.widget.SNSToolbarView

class SNSSelfieWithDocumentPickerActivity : BaseSelfieCameraActivity() {

    /**
     * Created lazily on first access. The factory reads `intent.extras` at that moment, so the
     * extras put by `createIntent` must already be on the intent.
     */
    protected val viewModel: SNSSelfieWithDocumentPickerViewModel by viewModels {
        SNSSelfieWithDocumentPickerViewModelFactory(this, serviceLocator, intent.extras)
    }

    /**
     * The preview container is returned here, not `rootView`, so the camera preview and hint
     * container are what the base class treats as root.
     */
    override fun getRootContainer(): View = previewContainer

    override val layoutId: Int
        get() = R.layout.sns_activity_selfie_with_document

    /**
     * A view, containing the picker content.
     */
    override val rootView: View
        get() = findViewById(R.id.sns_content)

    /**
     * A view for displaying a camera preview.
     */
    override val cameraView: CameraView
        get() = findViewById(R.id.sns_camera)

    /**
     * A button, used for shooting a photo.
     */
    override val captureButton: View
        get() = findViewById(R.id.sns_capture_button)

    /**
     * A button, used for switching between front and back camera
     */
    override val switchCameraButton: View
        get() = findViewById(R.id.sns_switch_camera)

    /**
     * A toolbar
     */
    override val toolbar: SNSToolbarView
        get() = findViewById(R.id.sns_toolbar)

    /**
     * The picker content, the same view as [rootView].
     */
    override val contentView: View
        get() = findViewById(R.id.sns_content)

    /**
     * A container for camera preview and over-camera hint.
     */
    protected val previewContainer: ViewGroup
        get() = findViewById(R.id.sns_preview_container)

    /**
     * A text view, used for displaying a title of the selfie step
     */
    override val titleView: TextView?
        get() = findViewById(R.id.sns_title)

    /**
     * A text view, used for displaying a subtitle of the selfie step
     */
    override val subtitleView: TextView?
        get() = findViewById(R.id.sns_subtitle)

    /**
     * A text view, used for displaying a description of the selfie step
     */
    override val descriptionView: TextView?
        get() = findViewById(R.id.sns_description)

    /**
     * A container for additional hints
     */
    override val hintContainer: ViewGroup
        get() = findViewById(R.id.sns_hint_container)

    /**
     * Hands the base class the same view model instance held by `viewModel`, so both share one
     * state.
     */
    override val presenter: BaseViewModel
        get() = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only after `super.onCreate` returns, so the base setup is done before the view
        // model gets this activity.
        viewModel.initialize(this)
    }

    companion object {
        fun createIntent(
            context: Context,
            session: SNSSession,
            applicant: Applicant,
            type: DocumentType,
            galleryAvailable: Boolean
        ) = Intent(context, SNSSelfieWithDocumentPickerActivity::class.java).apply {
            // These keys are plain string literals, so whatever reads the extras must use exactly
            // these strings.
            putExtra("sns_extra_session", session)
            putExtra("EXTRA_APPLICANT", applicant)
            // Stores the type's raw `value`, not the `DocumentType` object, so the reader rebuilds
            // the type from that value.
            putExtra("EXTRA_DOCUMENT_TYPE", type.value)
            putExtra("EXTRA_GALLERY_AVAILABLE", galleryAvailable)
        }
    }
}
