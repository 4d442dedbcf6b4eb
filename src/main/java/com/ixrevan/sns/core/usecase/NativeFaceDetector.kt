/*
 * Detects up to four faces with the platform detector. The input is copied into an RGB 565 bitmap
 * of even width, and each face's midpoint and eye distance are turned into a rectangle.
 */
package com.ixrevan.sns.core.usecase

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF

/**
 * [FaceDetector] on the platform's android.media.FaceDetector (RGB 565, even width). A face's
 * bounds are taken as two eye distances around the point between the eyes.
 */
internal class NativeFaceDetector : FaceDetector {

    override fun findFaces(bitmap: Bitmap): List<RectF> {
        // Clears the lowest bit: 641 becomes 640, while a width of 1 becomes 0 and gives no faces.
        val width = bitmap.width and 1.inv()
        if (width == 0 || bitmap.height == 0) return emptyList()
        val image = Bitmap.createBitmap(width, bitmap.height, Bitmap.Config.RGB_565)
        android.graphics.Canvas(image).drawBitmap(bitmap, 0f, 0f, null)
        val faces = arrayOfNulls<android.media.FaceDetector.Face>(MAX_FACES)
        val count = android.media.FaceDetector(width, image.height, MAX_FACES).findFaces(image, faces)
        image.recycle()
        return faces.take(count).filterNotNull().map { face ->
            val middle = PointF().also { face.getMidPoint(it) }
            val half = face.eyesDistance()
            // Example: an eye distance of 40 at midpoint (100, 120) gives RectF(60, 80, 140, 180).
            RectF(middle.x - half, middle.y - half, middle.x + half, middle.y + half * 1.5f)
        }
    }

    private companion object {
        const val MAX_FACES = 4
    }
}
