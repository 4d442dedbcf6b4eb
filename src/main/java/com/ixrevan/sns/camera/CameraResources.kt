package com.ixrevan.sns.camera

/**
 * Resources shared by the camera screens.
 */
internal object CameraResources {

    object StringResources {
        val permissionTitle: Int get() = R.string.sns_camera_permission_title
        val permissionOk: Int get() = R.string.sns_camera_permission_ok
    }
}
