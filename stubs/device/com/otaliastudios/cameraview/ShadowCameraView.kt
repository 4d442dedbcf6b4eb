// Stand-in for the device camera and microphone, which aren't here: a Robolectric shadow of
// cameraview's CameraView. The camera is never opened; a picture taken is the bytes the run put in
// [ShadowCameraView.picture], a video recorded is [ShadowCameraView.video] written to the file the
// app records into, and both reach the app through the CameraListeners it registered, on the main
// thread, as the library delivers them. Tests use it with
// @Config(shadows = [ShadowCameraView::class], instrumentedPackages = ["com.otaliastudios.cameraview"]).
package com.otaliastudios.cameraview

import android.os.Handler
import android.os.Looper
import com.otaliastudios.cameraview.controls.Audio
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.PictureFormat
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowViewGroup

@Implements(CameraView::class)
class ShadowCameraView : ShadowViewGroup() {

    private var videoFile: File? = null

    /** The lifecycle's open() finds no camera to open and asks for no permission. */
    @Implementation
    protected fun checkPermissions(audio: Audio): Boolean = false

    @Implementation
    fun takePicture() {
        val bytes = picture ?: return
        // The result always says JPEG from the back camera, whatever the view's facing or format;
        // the library reports the ones the camera actually used.
        val result = PictureResult(PictureResult.Stub().apply {
            data = bytes
            format = PictureFormat.JPEG
            facing = Facing.BACK
        })
        dispatch { it.onPictureTaken(result) }
    }

    @Implementation
    fun takeVideo(file: File) {
        video?.let { file.writeBytes(it) }
        videoFile = file
        dispatch { it.onVideoRecordingStart() }
    }

    @Implementation
    fun stopVideo() {
        val file = videoFile ?: return
        videoFile = null
        // Likewise, the video always reports the front camera, not the facing the view is set to.
        val result = VideoResult(VideoResult.Stub().apply { this.file = file; facing = Facing.FRONT })
        dispatch {
            it.onVideoRecordingEnd()
            it.onVideoTaken(result)
        }
    }

    private fun dispatch(call: (CameraListener) -> Unit) {
        Handler(Looper.getMainLooper()).post { (realViewGroup as CameraView).mListeners.toList().forEach(call) }
    }

    companion object {
        /** The picture the "camera" takes next (JPEG bytes); null takes none. */
        @JvmStatic var picture: ByteArray? = null

        /** The content of a recorded video. */
        @JvmStatic var video: ByteArray? = null
    }
}
