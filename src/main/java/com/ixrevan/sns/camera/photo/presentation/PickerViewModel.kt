/*
 * Adds saving and uploading to CameraViewModel. Each picture is written to a cache file named by
 * step and side, and any previous upload is deleted. The new file is then uploaded and its result
 * posted. uploadedImageId tracks the last upload, so a retake replaces it on the server.
 */
package com.ixrevan.sns.camera.photo.presentation

import android.app.Activity
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.ixrevan.sns.camera.CameraViewModel
import com.ixrevan.sns.camera.capturedFileName
import com.ixrevan.sns.camera.valueOrThrow
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.IdentitySide
import com.ixrevan.sns.core.base.Event
import com.ixrevan.sns.core.usecase.DeleteUseCase
import com.ixrevan.sns.core.usecase.GetConfigUseCase
import com.ixrevan.sns.core.usecase.SaveFileUseCase
import com.ixrevan.sns.core.usecase.UploadUseCase
import kotlinx.coroutines.launch
import logging.core.Logger

/**
 * Photo of one document side: the picture is saved to the cache and uploaded, and the upload's
 * DocumentResult is the screen's result. A later picture replaces (deletes) the earlier upload.
 */
open class PickerViewModel(
    applicant: Applicant,
    type: DocumentType,
    onlyIdDoc: String?,
    side: IdentitySide?,
    private val saveFileUseCase: SaveFileUseCase,
    private val uploadUseCase: UploadUseCase,
    private val deleteUseCase: DeleteUseCase,
    getConfigUseCase: GetConfigUseCase,
    gson: Gson,
    private val country: String? = null,
) : CameraViewModel(applicant, type, onlyIdDoc, side, getConfigUseCase, gson) {

    /**
     * Id of the last uploaded image; null until an upload succeeds, and reset to null right after
     * a successful delete.
     */
    private var uploadedImageId: String? = null

    fun initialize(activity: Activity) {
        // Enables capturing before initHelper runs.
        capturingMutable.value = true
        initHelper(activity)
    }

    override fun onPictureTaken(data: ByteArray) {
        // The base handling runs first; the save and upload work follows in viewModelScope, so it
        // is cancelled together with the view model.
        super.onPictureTaken(data)
        viewModelScope.launch {
            try {
                // The same step and side always give the same file name, so a retake overwrites
                // the earlier picture.
                val file = saveFileUseCase.run(SaveFileUseCase.Params(capturedFileName(type, identitySide), data))
                // A failed delete throws, which skips the upload and keeps the old id so the next
                // picture tries the delete again.
                uploadedImageId?.let { deleteUseCase.execute(DeleteUseCase.Params(it)).valueOrThrow() }
                uploadedImageId = null
                // valueOrThrow turns a failed Result into an exception, which the catch below
                // handles.
                val result = uploadUseCase.execute(UploadUseCase.Params(file, type, idDocType, identitySide, country)).valueOrThrow()
                // Only the first returned image id is kept; the id is null when the result carries
                // none.
                uploadedImageId = result.imageIds?.firstOrNull()
                postResult(result)
            } catch (ex: Exception) {
                Logger.e(ex)
                getMutableError().value = Event(ex)
                // Re-enables capture so the user can try again.
                capturingMutable.value = true
            } finally {
                // Loading ends whether the upload succeeded or failed.
                getMutableLoading().value = false
            }
        }
    }
}
