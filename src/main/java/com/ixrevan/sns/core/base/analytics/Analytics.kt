/*
 * Reporting names for screens and scenes. Each scene reuses the instruction builder's scene name,
 * so analytics and instruction strings use the same segment.
 */
package com.ixrevan.sns.core.base.analytics

import com.ixrevan.sns.core.instructions.InstructionsViewBuilder

/**
 * Names under which screens and their scenes are reported.
 */
internal object Analytics {

    object Screen {

        /**
         * sceneName is the same scene segment the instruction strings use.
         */
        enum class Scene(val sceneName: String) {
            /**
             * Only the front side, back side and photo selfie scenes are defined here.
             */
            SCAN_FRONTSIDE(InstructionsViewBuilder.Companion.Scene.SCAN_FRONTSIDE.sceneName),
            SCAN_BACKSIDE(InstructionsViewBuilder.Companion.Scene.SCAN_BACKSIDE.sceneName),
            PHOTOSELFIE(InstructionsViewBuilder.Companion.Scene.PHOTOSELFIE.sceneName),
        }
    }
}
