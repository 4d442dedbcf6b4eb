/*
 * Hosts the photo document picker screen on the selfie camera base activity and supplies its
 * layout and the views the base class needs. createIntent packs the session, applicant, type, side
 * and flags as extras. The ViewModel factory receives those extras as default arguments, so they
 * show up in its SavedStateHandle under the same keys. The view model is initialized right after
 * the base onCreate.
 */
package com.ixrevan.sns.camera.photo.presentation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.viewModels
import com.otaliastudios.cameraview.CameraView
import com.ixrevan.sns.camera.BaseSelfieCameraActivity
import com.ixrevan.sns.camera.photo.R
import com.ixrevan.sns.core.base.BaseViewModel
import com.ixrevan.sns.core.common.SNSSession
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.IdentitySide
import com.ixrevan.sns.core.widget.SNSToolbarView

internal class SNSPhotoDocumentPickerActivity : BaseSelfieCameraActivity() {

    /**
     * Created lazily; intent.extras become the default saved-state arguments that the factory
     * reads.
     */
    protected val viewModel: PickerViewModel by viewModels { PickerViewModelFactory(this, serviceLocator, intent.extras) }

    override val presenter: BaseViewModel get() = viewModel

    override fun getRootContainer(): View = getContainer()
    override val layoutId: Int get() = R.layout.activity_photo_document_picker

    companion object {

        fun createIntent(
            context: Context,
            session: SNSSession,
            applicant: Applicant,
            type: DocumentType,
            side: IdentitySide?,
            galleryAvailable: Boolean,
            onlyIdDoc: String? = null
        ): Intent {
            // Type and side are stored as their string values, which the factory parses back; a
            // null side stores a null string.
            val intent = Intent(context, SNSPhotoDocumentPickerActivity::class.java)

            intent.putExtra("sns_extra_session", session)
            intent.putExtra("EXTRA_APPLICANT", applicant)
            intent.putExtra("EXTRA_DOCUMENT_TYPE", type.value)
            intent.putExtra("EXTRA_DOCUMENT_SIDE", side?.value)
            // PickerViewModelFactory does not read this flag.
            intent.putExtra("EXTRA_GALLERY_AVAILABLE", galleryAvailable)
            onlyIdDoc?.let { intent.putExtra("EXTRA_ONLY_ID_DOC", onlyIdDoc) }

            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Accessing viewModel here creates it through the factory if it does not exist yet, then
        // hands it this activity.
        viewModel.initialize(this)
    }

    /**
     * Each getter looks its view up again on every access, and rootView and contentView resolve to
     * the same id.
     */
    override val rootView: View get() = findViewById(R.id.photo_picker_root)

    override val cameraView: CameraView get() = findViewById(R.id.photo_picker_camera)

    override val captureButton: View get() = findViewById(R.id.photo_picker_capture)

    override fun getGalleryButton(): View = findViewById(R.id.photo_picker_gallery)

    override val toolbar: SNSToolbarView get() = findViewById(R.id.photo_picker_toolbar)

    override val contentView: View get() = findViewById(R.id.photo_picker_root)

    override val titleView: TextView get() = findViewById(R.id.photo_picker_title)

    override fun getHintText(): TextView = findViewById(R.id.photo_picker_hint)

    override val subtitleView: TextView get() = findViewById(R.id.photo_picker_subtitle)

    override fun getBottomContainer(): ViewGroup = findViewById(R.id.photo_picker_bottom)

    protected fun getContainer(): ViewGroup = findViewById(R.id.photo_picker_container)
}
