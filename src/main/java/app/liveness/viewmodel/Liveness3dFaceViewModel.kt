/*
 * Holds the state shared by the face liveness screen and the calibration code. Segments to send go
 * into a bounded flow. Events and loading travel as LiveData. A volatile recording flag is the
 * handshake that lets calibration wait for the screen.
 */
package app.liveness.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixrevan.sns.core.usecase.segment.FrameSegment
import com.ixrevan.sns.core.usecase.segment.SegmentFrame
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * State of the 3D face liveness screen. Segments go to [frameFlow] (see enqueueSegment); the
 * calibration (see startCalibration) posts [ViewEvent]s and waits while [isRecording] is set, which
 * the screen clears once it has recorded a frame at the requested brightness.
 */
class Liveness3dFaceViewModel : ViewModel() {

    /** Segments with a frame and its id, waiting to be sent; emit suspends while the buffer is full. */
    val frameFlow = MutableSharedFlow<Triple<FrameSegment, SegmentFrame, String>>(extraBufferCapacity = 16)

    /**
     * Carries Calibration and EndCalibration events for the screen to observe.
     */
    val eventLiveData = MutableLiveData<ViewEvent>()

    val loadingLiveData = MutableLiveData<Boolean>()

    /**
     * Volatile because it is set and cleared from different threads, and the waiting calibration
     * must see the screen's clear.
     */
    @Volatile
    var isRecording: Boolean = false

    /**
     * Sealed, so a when over ViewEvent needs only these two cases.
     */
    sealed class ViewEvent {
        /** Show the screen at this brightness and record a frame. */
        class Calibration(val brightness: Float) : ViewEvent()

        /** Calibration done; show the screen at this brightness. */
        class EndCalibration(val brightness: Float) : ViewEvent()
    }
}
