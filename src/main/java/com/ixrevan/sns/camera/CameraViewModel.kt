/*
 * Drives a document-capture camera screen: it decides what the screen shows before capture, relays
 * shutter, flash and capture actions to observers, and publishes the capture result. initHelper
 * runs first. It fetches the config in a coroutine and posts either an Intro or the state from
 * createScreenState into screenState, with loading raised around the fetch. User actions then
 * update LiveData fields and fire one-shot events that the view observes. Subclasses specialise
 * createScreenState, onPictureTaken, onVideoFrame and postResult, and can toggle capturing
 * directly.
 */
package com.ixrevan.sns.camera

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.frame.Frame
import com.ixrevan.sns.core.common.AppInfo
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.CountryMasks
import com.ixrevan.sns.core.data.model.DocTypeHelper
import com.ixrevan.sns.core.data.model.DocumentResult
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.IdentitySide
import com.ixrevan.sns.core.base.BaseViewModel
import com.ixrevan.sns.core.base.Event
import com.ixrevan.sns.core.base.SingleLiveEvent
import com.ixrevan.sns.core.instructions.InstructionsViewBuilder
import com.ixrevan.sns.core.usecase.GetConfigUseCase
import com.ixrevan.sns.core.usecase.base.Result
import kotlinx.coroutines.launch
import logging.core.Logger

/**
 * Abstract, so each capture flavour supplies its own frame and picture handling on top of this
 * shared screen and event plumbing.
 */
abstract class CameraViewModel(
    private val applicant: Applicant,
    protected val type: DocumentType,
    protected val idDocType: String?,
    protected val identitySide: IdentitySide?,
    private val getConfigUseCase: GetConfigUseCase,
    private val gson: Gson
) : BaseViewModel() {

    /**
     * Protected so subclasses can resume or pause capturing after handling a picture or frame.
     */
    protected val capturingMutable = MutableLiveData<Boolean>()
    private val loading = MutableLiveData<Boolean>()
    private val flashMode = MutableLiveData<Flash>()
    /**
     * Each event is wrapped in Event inside a SingleLiveEvent, so a shutter, take-picture or
     * result signal is delivered as a one-off action rather than as state.
     */
    private val startEvent = SingleLiveEvent<Event<Any>>()
    private val takePictureEvent = SingleLiveEvent<Event<Any>>()
    private val shutterEvent = SingleLiveEvent<Event<Any>>()
    private val resultEvent = SingleLiveEvent<Event<DocumentResult>>()
    private val screenState = MutableLiveData<ScreenState>()

    fun getLoading(): LiveData<Boolean> = loading
    fun getCapturing(): LiveData<Boolean> = capturingMutable
    fun getFlashMode(): LiveData<Flash> = flashMode
    fun getStartEvent(): LiveData<Event<Any>> = startEvent
    fun getTakePictureEvent(): LiveData<Event<Any>> = takePictureEvent
    fun getShutterEvent(): LiveData<Event<Any>> = shutterEvent
    fun getResultEvent(): LiveData<Event<DocumentResult>> = resultEvent
    /**
     * Returned as MutableLiveData rather than LiveData, so observers can also write the screen
     * state.
     */
    fun getScreenState(): MutableLiveData<ScreenState> = screenState

    fun initHelper(context: Context) {
        Logger.i("Camera is started. Side - $identitySide")

        // Runs in viewModelScope, so the config fetch is tied to this ViewModel's lifetime.
        viewModelScope.launch {
            getMutableLoading().postValue(true)

            val step = type.value
            // Only the Back side selects the backside scene; Front and a null side both use the
            // frontside scene.
            val scene = (
                if (identitySide == IdentitySide.Back) InstructionsViewBuilder.Companion.Scene.SCAN_BACKSIDE
                else InstructionsViewBuilder.Companion.Scene.SCAN_FRONTSIDE
                ).sceneName

            val result = getConfigUseCase.execute(GetConfigUseCase.Params())
            // Any non-Success result, or a null value, counts as no mask, which forces the
            // non-intro path below.
            val isMaskAvailable = (result as? Result.Success)?.value
                ?.let { CountryMasks.isAvailable(it, gson, step, identitySide == IdentitySide.Back) }
                ?: false

            val instructionBuilder = InstructionsViewBuilder(context, step, scene, idDocType)

            // The intro is shown only when the config allows it and the instructions have a title
            val state = if (!isMaskAvailable || !instructionBuilder.hasTitle()) {
                createScreenState(context)
            } else {
                createIntro(step, scene, idDocType)
            }
            // The state is posted before loading is cleared, so observers never see loading end
            // without a state.
            screenState.postValue(state)
            getMutableLoading().postValue(false)
        }
    }

    private fun createIntro(step: String, scene: String, idDocType: String?): ScreenState =
        ScreenState.Intro(step, scene, idDocType)

    /**
     * With an explicit idDocType the list holds just that one type; otherwise it holds the
     * applicant's doc types for this step.
     */
    protected open fun createScreenState(context: Context): ScreenState {
        val docTypes =
            idDocType?.let {
                listOf(
                    DocTypeHelper(
                        it
                    )
                )
            } ?: applicant.getDocTypes(type)

        val kFrontSide = "sns_step_%s_scan_frontSide"
        val kBackSide = "sns_step_%s_scan_backSide"

        // Every text field is looked up with three keys, most specific first. For step "X" and doc
        // type "P" these are "sns_step_X_scan_frontSide_title::P",
        // "sns_step_X_scan_frontSide_title" and "sns_step_defaults_scan_frontSide_title". A null
        // idDocType makes the first key end in "::null". A null side yields EmptyState.
        return when (identitySide) {
            IdentitySide.Front -> {
                // The localized doc type names are joined using the resolved frontSideTitle string
                // as the separator. For types A and B with separator S this gives "A" + S + "B",
                // which then fills the %s of the brief template.
                val titles =
                    docTypes.joinToString(AppInfo.resolveString(context, R.string.frontSideTitle)) { docType ->
                        docType.localize(context)
                    }
                // Same join, but with the frontSideDescription separator, and the result fills the
                // details template.
                val descriptions =
                    docTypes.joinToString(AppInfo.resolveString(context, R.string.frontSideDescription)) { docType ->
                        docType.localize(context)
                    }

                ScreenState.BriefDetails(
                    title = AppInfo.resolve(
                        context,
                        "${kFrontSide}_title::%s".format(type.value, idDocType),
                        "${kFrontSide}_title".format(type.value),
                        "${kFrontSide}_title".format("defaults")
                    ),
                    brief = String.format(
                        AppInfo.resolve(
                            context,
                            "${kFrontSide}_brief::%s".format(type.value, idDocType),
                            "${kFrontSide}_brief".format(type.value),
                            "${kFrontSide}_brief".format("defaults")
                        ), titles
                    ),
                    details = String.format(
                        AppInfo.resolve(
                            context,
                            "${kFrontSide}_details::%s".format(type.value, idDocType),
                            "${kFrontSide}_details".format(type.value),
                            "${kFrontSide}_details".format("defaults")
                        ), descriptions
                    ),
                )
            }
            // Back-side texts are used as resolved; no doc type list is formatted into them.
            IdentitySide.Back -> ScreenState.BriefDetails(
                title = AppInfo.resolve(
                    context,
                    "${kBackSide}_title::%s".format(type.value, idDocType),
                    "${kBackSide}_title".format(type.value),
                    "${kBackSide}_title".format("defaults")
                ),
                brief = AppInfo.resolve(
                    context,
                    "${kBackSide}_brief::%s".format(type.value, idDocType),
                    "${kBackSide}_brief".format(type.value),
                    "${kBackSide}_brief".format("defaults")
                ),
                details = AppInfo.resolve(
                    context,
                    "${kBackSide}_details::%s".format(type.value, idDocType),
                    "${kBackSide}_details".format(type.value),
                    "${kBackSide}_details".format("defaults")
                )
            )
            else -> ScreenState.EmptyState
        }
    }

    /**
     * Goes through postResult, so a subclass override also receives this empty result.
     */
    override fun notifySuccess() {
        postResult(DocumentResult())
    }

    /**
     * Fires shutter first, then marks loading and stops capturing before requesting the picture.
     * It uses setValue, so it must be called on the main thread.
     */
    fun onTakePictureClicked() {
        Logger.i("On take picture is clicked")
        shutterEvent.value = Event(Any())
        getMutableLoading().value = true
        capturingMutable.value = false
        takePictureEvent.value = Event(Any())
    }

    /**
     * The argument is the current mode: TORCH becomes OFF, and any other mode becomes TORCH.
     */
    fun onToggleFlash(flash: Flash) {
        Logger.i("On Toggle Flash is clicked")
        flashMode.value =
            if (flash == Flash.TORCH) Flash.OFF else Flash.TORCH
    }

    /**
     * The base version ignores the bytes; it only shows loading and stops capturing until a
     * subclass processes the picture.
     */
    open fun onPictureTaken(data: ByteArray) {
        getMutableLoading().value = true
        capturingMutable.value = false
    }

    /**
     * The base version only logs; subclasses that analyse live frames override it.
     */
    open fun onVideoFrame(frame: Frame) {
        Logger.i("On handle video frame")
    }

    /**
     * Uses postValue, so results may be published from a background thread.
     */
    open fun postResult(result: DocumentResult) {
        resultEvent.postValue(Event(result))
    }

    sealed class ScreenState {
        object EmptyState : ScreenState()

        data class BriefDetails(
            val title: CharSequence,
            val brief: CharSequence,
            val details: CharSequence
        ) : ScreenState()

        /**
         * Carries the step, scene and doc type keys that initHelper built, so the view can build
         * its instructions.
         */
        data class Intro(
            val step: String,
            val scene: String,
            val idDocType: String?
        ) : ScreenState()
    }
}
