/*
 * Base activity for capture screens. Subclasses supply the views, and onCreate wires them to a
 * CameraViewModel. A picture from the camera listener and one from the gallery picker both feed
 * the same onPictureTaken. The view model drives the screen through LiveData: loading dims the
 * content and capturing enables the shutter. One-shot events flash the root, fire the camera, show
 * errors and finish with the result, while the screen state fills in texts or instruction views.
 */
package com.ixrevan.sns.camera

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.IntentCompat
import androidx.core.view.isVisible
import com.google.android.material.snackbar.Snackbar
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.ixrevan.sns.core.SdkInstanceHolder
import com.ixrevan.sns.core.ServiceContainer
import com.ixrevan.sns.core.base.BaseViewModel
import com.ixrevan.sns.core.common.SNSSession
import com.ixrevan.sns.core.instructions.InstructionsViewBuilder
import com.ixrevan.sns.core.widget.SNSToolbarView

/**
 * Base of the document camera screens. It shows [layoutId], runs [cameraView] with this activity's
 * lifecycle and wires the shutter, gallery and switch-camera buttons to [presenter], which must be
 * a [CameraViewModel]. The view model's result is returned as a Parcelable DocumentResult under
 * "DOCUMENT_RESULT". "EXTRA_GALLERY_AVAILABLE" shows the gallery button.
 */
abstract class BaseSelfieCameraActivity : AppCompatActivity() {

    /**
     * Built lazily on first access, so the intent must carry the session by then; checkNotNull
     * throws IllegalStateException with this message when it doesn't.
     */
    val serviceLocator: ServiceContainer by lazy {
        val session = IntentCompat.getParcelableExtra(intent, "sns_extra_session", SNSSession::class.java)
        ServiceContainer.getOrCreate(this, checkNotNull(session) { "No SDK session in the intent" })
    }

    /**
     * Inflated in onCreate; the abstract views are used right after setContentView, so they must
     * resolve from this layout.
     */
    abstract val layoutId: Int
    /**
     * Typed as BaseViewModel but cast to CameraViewModel on every use, so any other subclass fails
     * with ClassCastException in onCreate.
     */
    abstract val presenter: BaseViewModel

    /** Anchor of the error messages. */
    abstract val rootView: View
    abstract val cameraView: CameraView
    abstract val captureButton: View
    abstract val toolbar: SNSToolbarView

    /** Dimmed while the view model is busy. */
    abstract val contentView: View
    /**
     * Optional; when null, the title and subtitle texts of BriefDetails are simply not shown.
     */
    abstract val titleView: TextView?
    abstract val subtitleView: TextView?

    /** The view that flashes when the shutter fires. */
    abstract fun getRootContainer(): View

    /**
     * Null by default, which leaves the gallery feature off entirely.
     */
    open fun getGalleryButton(): View? = null
    /**
     * Receives the details text of BriefDetails; descriptionView is used when this is null.
     */
    open fun getHintText(): TextView? = null

    /** Holds the instruction views of the intro state. */
    open fun getBottomContainer(): ViewGroup? = null
    /**
     * Null by default; when given, a click toggles between the front and back cameras.
     */
    open val switchCameraButton: View? get() = null
    open val descriptionView: TextView? get() = null
    open val hintContainer: ViewGroup? get() = null

    /**
     * Cast again on each access; see presenter.
     */
    private val cameraViewModel: CameraViewModel get() = presenter as CameraViewModel

    /**
     * Registered as a field initializer, because the Activity Result API needs registration before
     * the activity starts. A cancelled pick gives a null uri and does nothing; otherwise the whole
     * image is read into memory and handed on like a camera picture.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        uri?.let { contentResolver.openInputStream(it)?.use { stream -> stream.readBytes() } }
            ?.let { cameraViewModel.onPictureTaken(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that the layout inflates with the SDK styling.
        setTheme(SdkInstanceHolder.theme)
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        toolbar.setOnCloseButtonClickListener { finish() }
        // Ties the camera to this activity's lifecycle, so it opens and closes with the screen
        // without manual calls.
        cameraView.setLifecycleOwner(this)
        cameraView.addCameraListener(object : CameraListener() {
            override fun onPictureTaken(result: PictureResult) {
                cameraViewModel.onPictureTaken(result.data)
            }
        })
        // The click only notifies the view model; the shot happens when the view model posts the
        // take-picture event below.
        captureButton.setOnClickListener { cameraViewModel.onTakePictureClicked() }
        switchCameraButton?.setOnClickListener { cameraView.toggleFacing() }
        getGalleryButton()?.let {
            // The default of false hides the button when the extra is absent.
            it.isVisible = intent.getBooleanExtra("EXTRA_GALLERY_AVAILABLE", false)
            it.setOnClickListener { pickImage.launch("image/*") }
        }

        val viewModel = cameraViewModel
        // Half opacity while loading; null counts as not loading.
        viewModel.isLoading.observe(this) { contentView.alpha = if (it == true) 0.5f else 1f }
        // Null counts as false, so the shutter stays disabled until capturing is first posted as
        // true.
        viewModel.getCapturing().observe(this) { captureButton.isEnabled = it == true }
        viewModel.getShutterEvent().observe(this) { event ->
            event?.getContentIfNotHandled()?.let {
                // Flash effect: the root jumps to transparent and then fades back in.
                getRootContainer().alpha = 0f
                getRootContainer().animate().alpha(1f).start()
            }
        }
        // The view model decides when to shoot; the picture comes back through the camera listener
        // registered above.
        viewModel.getTakePictureEvent().observe(this) { event ->
            event?.getContentIfNotHandled()?.let { cameraView.takePicture() }
        }
        viewModel.getScreenState().observe(this) { showState(it) }
        viewModel.isError.observe(this) { event ->
            event?.getContentIfNotHandled()?.let {
                // Uses the exception's toString when the exception has no message.
                Snackbar.make(rootView, it.message ?: it.toString(), Snackbar.LENGTH_LONG).show()
            }
        }
        viewModel.getResultEvent().observe(this) { event ->
            event?.getContentIfNotHandled()?.let {
                setResult(RESULT_OK, Intent().putExtra("DOCUMENT_RESULT", it))
                // Finishes right after setting the result, so each result event closes the screen.
                finish()
            }
        }
    }

    /**
     * Maps each screen state to views; a screen that lacks an optional view just skips that part.
     */
    private fun showState(state: CameraViewModel.ScreenState) {
        when (state) {
            is CameraViewModel.ScreenState.BriefDetails -> {
                titleView?.text = state.title
                subtitleView?.text = state.brief
                (getHintText() ?: descriptionView)?.text = state.details
            }
            is CameraViewModel.ScreenState.Intro -> (getBottomContainer() ?: hintContainer)?.let { container ->
                container.removeAllViews()
                // The container is cleared first, so a repeated Intro state replaces the
                // instruction views instead of stacking them; null views from the builder are
                // dropped.
                InstructionsViewBuilder(this, state.step, state.scene, state.idDocType).getViews()
                    .filterNotNull().forEach { container.addView(it) }
            }
            // EmptyState leaves the views as they are.
            CameraViewModel.ScreenState.EmptyState -> Unit
        }
    }
}
