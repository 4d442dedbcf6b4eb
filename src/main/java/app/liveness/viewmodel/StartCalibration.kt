package app.liveness.viewmodel

import app.liveness.viewmodel.Liveness3dFaceViewModel.ViewEvent
import kotlinx.coroutines.delay

/**
 * Sets LiveData.value directly, so it must run on the main thread. It takes at least 950 ms: 250 +
 * 100 + 250 + 100 + 250.
 */
suspend fun Liveness3dFaceViewModel.startCalibration(brightnessLight: Float, brightnessMid: Float, brightnessDark: Float) {
    // --- Phase 1: light; wait until the recording flag is cleared elsewhere
    eventLiveData.value = ViewEvent.Calibration(brightnessLight)
    delay(250)
    isRecording = true
    // Polls every 100 ms and waits forever if nothing clears isRecording.
    while (isRecording) {
        delay(100)
    }

    // --- Phase 2: mid
    eventLiveData.value = ViewEvent.Calibration(brightnessMid)
    delay(250)
    isRecording = true
    while (isRecording) {
        delay(100)
    }

    // --- Phase 3: dark, then stop loading
    eventLiveData.value = ViewEvent.EndCalibration(brightnessDark)
    delay(250)
    loadingLiveData.value = false
}
