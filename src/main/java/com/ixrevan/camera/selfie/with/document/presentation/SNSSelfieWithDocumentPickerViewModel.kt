package com.ixrevan.camera.selfie.with.document.presentation

import com.google.gson.Gson
import com.ixrevan.sns.camera.photo.presentation.PickerViewModel
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.usecase.DeleteUseCase
import com.ixrevan.sns.core.usecase.GetConfigUseCase
import com.ixrevan.sns.core.usecase.SaveFileUseCase
import com.ixrevan.sns.core.usecase.UploadUseCase

/**
 * Selfie with the document in hand: the step's picture is saved and uploaded like a document
 * photo, with no side and no id doc type.
 */
class SNSSelfieWithDocumentPickerViewModel(
    applicant: Applicant,
    type: DocumentType,
    saveFileUseCase: SaveFileUseCase,
    uploadUseCase: UploadUseCase,
    deleteUseCase: DeleteUseCase,
    getConfigUseCase: GetConfigUseCase,
    gson: Gson
) : PickerViewModel(applicant, type, null, null, saveFileUseCase, uploadUseCase, deleteUseCase, getConfigUseCase, gson)
