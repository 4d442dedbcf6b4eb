/*
 * A small state machine that the screen drives in this order: startCountdown, onCountdownFinished,
 * stopRecording, onDoneFinished. Each setState posts the status text and a one-shot state event.
 * The file event tells the screen where to record, the stop event ends the camera, and the result
 * event carries the file and the phrase. initialize must run first; otherwise the file, phrase and
 * texts stay null.
 */
package com.ixrevan.sns.camera.video.presentation

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ixrevan.sns.camera.R
import com.ixrevan.sns.core.base.BaseViewModel
import com.ixrevan.sns.core.base.Event
import com.ixrevan.sns.core.common.AppInfo
import com.ixrevan.sns.core.data.model.Document
import java.io.File

/**
 * Video selfie: a countdown, then a recording into a cache file while the phrase to say is shown,
 * then done. The file and the phrase are the screen's result.
 */
internal class SNSVideoSelfieViewModel : BaseViewModel() {

    enum class RecordingState { Countdown, Recording, Done }

    /**
     * Both fields are null if initialize was never called.
     */
    class VideoResult(val file: File?, val phrase: String?)

    private val mutableStatusText = MutableLiveData<CharSequence?>()
    /**
     * Wrapped in Event so that each state change is handled once.
     */
    private val mutableRecordingState = MutableLiveData<Event<RecordingState>>()
    private val mutableVideoFileEvent = MutableLiveData<Event<File>>()
    private val mutableStopCameraEvent = MutableLiveData<Event<Any>>()
    private val mutableVideoResultEvent = MutableLiveData<Event<VideoResult>>()

    val statusText: LiveData<CharSequence?> = mutableStatusText
    val recordingState: LiveData<Event<RecordingState>> = mutableRecordingState
    val videoFileEvent: LiveData<Event<File>> = mutableVideoFileEvent
    val stopCameraEvent: LiveData<Event<Any>> = mutableStopCameraEvent
    val videoResultEvent: LiveData<Event<VideoResult>> = mutableVideoResultEvent

    /**
     * Where the recording goes; the name comes from the step, so every run for the same step
     * reuses one cache file.
     */
    private var file: File? = null
    private var phrase: String? = null
    private var readyText: CharSequence? = null
    private var doneText: CharSequence? = null
    /**
     * Null before the first state; stopRecording checks it to decide whether the camera is still
     * running.
     */
    private var state: RecordingState? = null

    /**
     * The phrase comes from `sns_step_<type>_videoSelfie_phrase`, else the `defaults` step.
     */
    fun initialize(activity: Activity, document: Document) {
        val step = document.type.value
        val key = "sns_step_${step}_videoSelfie_phrase"
        // The step key is passed as both the main key and the backup key, so the lookup order is
        // the step key, then the defaults key.
        phrase = AppInfo.resolve(activity, key, key, "sns_step_defaults_videoSelfie_phrase")
        readyText = AppInfo.resolveString(activity, R.string.sns_video_selfie_get_ready)
        doneText = AppInfo.resolveString(activity, R.string.sns_video_selfie_done)
        // For example, a step value "abc" gives the file "abc_video_selfie.mp4" in the cache dir.
        file = File(activity.cacheDir, "${step}_video_selfie.mp4")
    }

    fun startCountdown() = setState(RecordingState.Countdown, readyText)

    fun onCountdownFinished() {
        // The file event is posted before the Recording state, so the screen already knows the
        // target when recording starts.
        file?.let { mutableVideoFileEvent.value = Event(it) }
        setState(RecordingState.Recording, phrase)
    }

    /**
     * Stops the camera only while recording, so a second call just repeats the done state.
     */
    fun stopRecording() {
        if (state == RecordingState.Recording) mutableStopCameraEvent.value = Event(Any())
        setState(RecordingState.Done, doneText)
    }

    fun onDoneFinished() {
        // Sends the file and the phrase, then reports success through the base view model.
        mutableVideoResultEvent.value = Event(VideoResult(file, phrase))
        notifySuccess()
    }

    /**
     * The state field is updated first, and the text is posted before the state event, so an
     * observer reacting to the event finds the new text already set.
     */
    private fun setState(newState: RecordingState, status: CharSequence?) {
        state = newState
        mutableStatusText.value = status
        mutableRecordingState.value = Event(newState)
    }
}
