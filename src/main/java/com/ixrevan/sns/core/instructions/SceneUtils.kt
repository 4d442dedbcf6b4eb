/*
 * Tells whether a scene string equals the scan_backSide scene name.
 */
package com.ixrevan.sns.core.instructions

fun String.isScanBackSide(): Boolean {
    return this == InstructionsViewBuilder.Companion.Scene.SCAN_BACKSIDE.sceneName
}
