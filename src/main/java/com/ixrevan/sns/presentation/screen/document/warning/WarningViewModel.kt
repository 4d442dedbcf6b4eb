/*
 * Drives a loop over the sides. capture posts a request for the current side, and onResult
 * downloads the stored picture and raises the rotation dialog. rotate or skip then advance through
 * next, which captures the next side or, after the last one, decides on the doc type sheet.
 * sideIndex, imageId and bitmap are the state these steps share, so each side must finish before
 * the next capture. The fragment observes the LiveData and answers through the public methods.
 */
package com.ixrevan.sns.presentation.screen.document.warning

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.camera.capturedFileName
import com.ixrevan.sns.camera.valueOrThrow
import com.ixrevan.sns.core.base.Event
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.DocumentResult
import com.ixrevan.sns.core.data.model.IdentitySide
import com.ixrevan.sns.core.usecase.DeleteUseCase
import com.ixrevan.sns.core.usecase.FileDownloadUseCase
import com.ixrevan.sns.core.usecase.SaveFileUseCase
import com.ixrevan.sns.core.usecase.UploadUseCase
import com.ixrevan.sns.presentation.screen.base.BaseScreenViewModel
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.core.Logger

/**
 * Capture and check of one document. It asks for the picture of each side (or for the selfie with
 * the document on the SELFIE step), shows each uploaded picture for a rotation check and uploads a
 * rotated copy in its place. At the end a sheet tells when the id doc type picked is not one the
 * step allows ([warningText], take the pictures again) or differs from the applicant's earlier one
 * ([pendingText], continue or take them again). Success ends the screen, as does a cancelled capture.
 */
internal class WarningViewModel(
    private val document: Document,
    private val applicant: Applicant,
    private val idDocType: String?,
    private val country: String?,
    private val flowName: String?,
    private val warningText: CharSequence,
    private val pendingText: CharSequence,
    private val fileDownloadUseCase: FileDownloadUseCase,
    private val saveFileUseCase: SaveFileUseCase,
    private val uploadUseCase: UploadUseCase,
    private val deleteUseCase: DeleteUseCase,
) : BaseScreenViewModel() {

    /**
     * @param isDirectCapture false when the instructions come first (ActivityCallback.startCapture)
     */
    class CaptureRequest(
        val isDirectCapture: Boolean,
        val side: IdentitySide?,
        val document: Document,
        val flowName: String?,
        val applicant: Applicant,
        val isGalleryAvailable: Boolean,
        val idDocType: String?,
        val country: String?,
    )

    /**
     * degree is the turn already applied to the shown bitmap, and onResult always posts 0.
     */
    class RotatedBitmap(val bitmap: Bitmap?, val degree: Int)

    /** [text] holds "{docTypes}", where the names of [docTypes] go. */
    class DocTypesState(val text: CharSequence, val docTypes: List<String>, val isWarning: Boolean, val docType: String)

    /**
     * Compared against the literal type value. On the selfie step there is one null side, and
     * requests go out on the selfie event instead of the photo one.
     */
    private val isSelfie = document.type.value == "SELFIE"
    /**
     * Example: idDocType "DRIVERS" gives Front then Back, while any other value or null gives
     * Front only. The selfie step ignores the doc type.
     */
    private val sides: List<IdentitySide?> = when {
        isSelfie -> listOf(null)
        idDocType in TWO_SIDED -> listOf(IdentitySide.Front, IdentitySide.Back)
        else -> listOf(IdentitySide.Front)
    }
    /**
     * Index into sides of the side being captured. next increments it and onDismissRequested
     * resets it to 0.
     */
    private var sideIndex = 0
    /**
     * Id of the server image for the current side. rotate deletes it and replaces it with the id
     * returned for the rotated upload.
     */
    private var imageId: String? = null
    /**
     * Decoded picture of the current side, kept for rotate. It is null when decoding failed, and
     * then rotate simply moves on.
     */
    private var bitmap: Bitmap? = null

    /**
     * showState and showChanged always receive the same value, through setShown.
     */
    private val mutableShowState = MutableLiveData<Boolean>()
    private val mutableShowChanged = MutableLiveData<Boolean>()
    /**
     * The content is a bare marker, and each new event asks the fragment to show the rotation
     * dialog.
     */
    private val mutableWarningEvent = MutableLiveData<Event<Any>>()
    private val mutablePhotoCaptureEvent = MutableLiveData<Event<CaptureRequest>>()
    private val mutableSelfieCaptureEvent = MutableLiveData<Event<CaptureRequest>>()
    private val mutableRotatedBitmap = MutableLiveData<RotatedBitmap?>()
    private val mutableButtonsAllowed = MutableLiveData<Boolean>()
    private val mutableDocTypesState = MutableLiveData<DocTypesState?>()

    val showState: LiveData<Boolean> = mutableShowState
    val showChanged: LiveData<Boolean> = mutableShowChanged
    val warningEvent: LiveData<Event<Any>> = mutableWarningEvent
    val photoCaptureEvent: LiveData<Event<CaptureRequest>> = mutablePhotoCaptureEvent
    val selfieCaptureEvent: LiveData<Event<CaptureRequest>> = mutableSelfieCaptureEvent
    val rotatedBitmap: LiveData<RotatedBitmap?> = mutableRotatedBitmap
    val buttonsAllowed: LiveData<Boolean> = mutableButtonsAllowed
    val docTypesState: LiveData<DocTypesState?> = mutableDocTypesState

    /**
     * The first request goes out during construction with the instructions first, so the fragment
     * receives it as soon as it observes.
     */
    init {
        capture(isDirectCapture = false)
    }

    /**
     * A null result is a cancelled capture. Otherwise the picture is shown and the dialog asks
     * whether it needs rotating.
     */
    fun onResult(result: DocumentResult?) {
        // A cancelled capture ends the screen and leaves the side state untouched.
        result ?: return notifySuccess()
        // Only the first image id is kept. A result without ids leaves imageId null, so rotate
        // then deletes nothing before uploading.
        imageId = result.imageIds?.firstOrNull()
        viewModelScope.launch {
            // The file name comes from the document type and the current side, so this reads the
            // picture of the side just captured.
            val file = fileDownloadUseCase.run(FileDownloadUseCase.Params(fileName()))
            // Decoding runs on the IO dispatcher, and the LiveData writes below run back on the
            // main thread of viewModelScope.
            bitmap = withContext(Dispatchers.IO) { BitmapFactory.decodeFile(file.path) }
            mutableRotatedBitmap.value = RotatedBitmap(bitmap, 0)
            // The rotate buttons stay hidden until setAllowed(true) accepts the dialog.
            mutableButtonsAllowed.value = false
            setShown(true)
            // A new Event is posted each time, so the dialog shows again for every side.
            mutableWarningEvent.value = Event(Any())
        }
    }

    /** Accepting the dialog shows the rotate buttons; refusing skips the rotation. */
    fun setAllowed(allowed: Boolean) {
        // Refusing the dialog is the same as skip, and the uploaded picture stays as it is.
        if (allowed) mutableButtonsAllowed.value = true else skip()
    }

    fun skip() = next()

    /**
     * Uploads the picture turned by [degrees] clockwise in place of the one sent.
     */
    fun rotate(degrees: Int) {
        val source = bitmap
        // No decoded picture, or a turn that is a multiple of 360 such as 360 or -720, uploads
        // nothing and moves straight on.
        if (source == null || degrees % 360 == 0) return next()
        viewModelScope.launch {
            getMutableLoading().value = true
            try {
                // Rotation and JPEG compression at quality 90 run on the default dispatcher. With
                // filtering on, a 90 degree turn of a 4000x3000 picture gives 3000x4000.
                val bytes = withContext(Dispatchers.Default) {
                    val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
                    val rotated = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
                    ByteArrayOutputStream().also { rotated.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
                }
                val file = saveFileUseCase.run(SaveFileUseCase.Params(fileName(), bytes))
                // The old image is deleted before the new one is uploaded. Any exception in this
                // block skips next(), posts the error and leaves sideIndex where it was, so the
                // same side can be tried again.
                imageId?.let { deleteUseCase.execute(DeleteUseCase.Params(it)).valueOrThrow() }
                val side = sides[sideIndex]
                // The side, doc type and country go with the upload, and the first returned id
                // becomes imageId for this side.
                imageId = uploadUseCase.execute(UploadUseCase.Params(file, document.type, idDocType, side, country)).valueOrThrow()
                    .imageIds?.firstOrNull()
                next()
            } catch (ex: Exception) {
                Logger.e(ex)
                getMutableError().value = Event(ex)
            } finally {
                // The loading flag is cleared on success and on failure alike.
                getMutableLoading().value = false
            }
        }
    }

    /** Takes the pictures again from the first side. */
    fun onDismissRequested() {
        // Clearing the sheet and resetting the index restarts the loop with a direct capture,
        // without the instructions.
        mutableDocTypesState.value = null
        sideIndex = 0
        capture(isDirectCapture = true)
    }

    fun onContinueRequested() {
        mutableDocTypesState.value = null
        notifySuccess()
    }

    /**
     * Hides the picture before either capturing again or deciding on the sheet.
     */
    private fun next() {
        setShown(false)
        // Pre-increment with two sides: the first call moves to index 1 and captures Back. The
        // second call reaches 2 and falls through to the doc type check.
        if (++sideIndex < sides.size) return capture(isDirectCapture = false)
        // Doc types the applicant allows for this document type. An empty list means the pick is
        // not checked against anything.
        val allowed = applicant.getDocTypes(document.type).map { it.value }
        // The first doc type among the applicant's documents of this type that differs from the
        // picked one, if any.
        val previous = applicant.documentsOf(document.type).firstOrNull { it.docType != idDocType }?.docType
        // Example: picking "DRIVERS" with allowed [ID_CARD, PASSPORT] gives the warning sheet.
        // Picking an allowed "ID_CARD" when an earlier document is PASSPORT gives the pending
        // sheet with docType PASSPORT. With no pick there is no sheet.
        mutableDocTypesState.value = when {
            idDocType == null -> null
            allowed.isNotEmpty() && idDocType !in allowed -> DocTypesState(warningText, allowed, true, idDocType)
            previous != null -> DocTypesState(pendingText, allowed, false, previous)
            else -> null
        }
        // Without a sheet the screen ends. With one, it waits for onDismissRequested or
        // onContinueRequested.
        if (mutableDocTypesState.value == null) notifySuccess()
    }

    private fun capture(isDirectCapture: Boolean) {
        setShown(false)
        // The gallery is always offered, and the side is null on the selfie step.
        val request = CaptureRequest(isDirectCapture, sides[sideIndex], document, flowName, applicant, true, idDocType, country)
        (if (isSelfie) mutableSelfieCaptureEvent else mutablePhotoCaptureEvent).value = Event(request)
    }

    private fun setShown(show: Boolean) {
        mutableShowState.value = show
        mutableShowChanged.value = show
    }

    /**
     * The name depends on sideIndex, so it must be computed before next changes the index.
     */
    private fun fileName() = capturedFileName(document.type, sides[sideIndex])

    companion object {
        // Only these doc types are captured on both sides.
        private val TWO_SIDED = setOf("ID_CARD", "DRIVERS", "RESIDENCE_PERMIT")
    }
}
