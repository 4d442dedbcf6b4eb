package com.ixrevan.sns.camera.video

import com.ixrevan.sns.camera.R

/**
 * Resources of the video selfie screen. The colours are theme attributes.
 */
@Suppress("ClassName")
internal object VideoResources {

    object id {
        val toolbar: Int get() = R.id.sns_toolbar
        val cameraView: Int get() = R.id.sns_camera
        val progressBar: Int get() = R.id.sns_progress
        val countdownText: Int get() = R.id.sns_countdown
        val recordingView: Int get() = R.id.sns_recording
        val doneView: Int get() = R.id.sns_done
        val statusText: Int get() = R.id.sns_status
        val titleView: Int get() = R.id.sns_title
        val subtitleView: Int get() = R.id.sns_subtitle
    }

    object layout {
        val videoSelfie: Int get() = R.layout.sns_activity_video_selfie
    }

    object string {
        val title: Int get() = R.string.sns_video_selfie_title
        val subtitle: Int get() = R.string.sns_video_selfie_subtitle
        val openSettings: Int get() = R.string.sns_video_selfie_open_settings
    }

    object drawable {
        val progressCountdown: Int get() = R.drawable.sns_progress_countdown
        val progressRecording: Int get() = R.drawable.sns_progress_recording
    }

    object color {
        val countdownColor: Int get() = R.attr.colorPrimary
        val recordingColor: Int get() = R.attr.colorError
    }
}
