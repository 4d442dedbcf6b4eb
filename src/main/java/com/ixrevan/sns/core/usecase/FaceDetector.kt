package com.ixrevan.sns.core.usecase

import android.graphics.Bitmap
import android.graphics.RectF

/**
 * Finds faces in a picture.
 */
interface FaceDetector {
    /** The bounds of the faces found, in bitmap pixels. Blocks; call it off the main thread. */
    fun findFaces(bitmap: Bitmap): List<RectF>
}
