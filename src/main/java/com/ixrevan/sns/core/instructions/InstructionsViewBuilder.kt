/*
 * Builds the instruction views for a verification step and scene from localized strings. Each
 * field's text comes from resolveText, which passes getStringWithFallback three keys: one with the
 * document type, one for the step alone, and one for the "defaults" step. Any view whose main text
 * resolves empty is not built. getViews returns the title, subtitle, plain header and the do/don't
 * status headers in a fixed order, with null for each missing view. Image fields resolve to text
 * that is used as a key for the SDK's image loader.
 */
package com.ixrevan.sns.core.instructions

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import com.ixrevan.sns.core.R
import com.ixrevan.sns.core.SdkInstanceHolder
import com.ixrevan.sns.core.common.getStringWithFallback
import com.ixrevan.sns.core.common.toSpanned
import com.ixrevan.sns.core.widget.SNSH1TextView
import com.ixrevan.sns.core.widget.SNSSubtitle2TextView
import com.ixrevan.sns.core.widget.SNSHeaderView
import com.ixrevan.sns.core.widget.SNSStatusHeaderView
import com.ixrevan.sns.core.widget.ImageStatus
import com.ixrevan.sns.core.widget.bindStatus

class InstructionsViewBuilder(
    private val context: Context,
    private val step: String,
    private val scene: String,
    private val idDocType: String?,
) {

    companion object {

        /**
         * Known scene strings; sceneName returns the text that callers such as isScanBackSide
         * compare against.
         */
        enum class Scene(private val value: String) {

            FACESCAN("facescan"),
            VIDEOSELFIE("videoSelfie"),
            PHOTOSELFIE("photoSelfie"),
            SCAN_FRONTSIDE("scan_frontSide"),
            SCAN_BACKSIDE("scan_backSide"),
            DATA("data");

            val sceneName: String
                get() = value
        }

        /**
         * The constants are lowercase because buildKey writes field.name straight into the key, as
         * in action_continue.
         */
        enum class TextField {

            title,
            subtitle,

            header,
            text,

            doHeader,
            doText,

            dontHeader,
            dontText,

            action_continue,

            image,
            doImage,
            dontImage
        }

        data class Instructions(
            val available: Boolean,
            val step: String,
            val scene: String,
            val idDocType: String?,
            val cancelOnBackPressed: Boolean,
        )

        /**
         * With step "identity", scene "scan_frontSide", field title and idDocType "PASSPORT", the
         * key is "sns_step_identity_scan_frontSide_instructions_title::PASSPORT". With an empty
         * idDocType the "::" suffix is dropped.
         */
        private fun buildKey(step: String, scene: String, field: TextField, idDocType: String) =
            "sns_step_$step" +
                    "_${scene}" +
                    "_instructions_${field.name}${if (idDocType.isEmpty()) "" else "::$idDocType"}"
    }

    /**
     * Entries are null when their view is not built, so callers must skip nulls; the list always
     * has five entries.
     */
    fun getViews(): List<View?> {
        return listOf(
            createTitleView(),
            createSubtitleView(),
            createHeaderView(),
            createDoHeaderView(),
            createDontHeaderView(),
        )
    }

    /**
     * The resolved text is turned into a String before toSpanned, so any styling on the
     * CharSequence is dropped first.
     */
    fun getActionContinueText() = resolveText(TextField.action_continue).toString().toSpanned(context)

    /**
     * Uses the same lookup and emptiness test as createTitleView, so this is true exactly when
     * getViews includes a title view.
     */
    fun hasTitle(): Boolean {
        return resolveText(TextField.title).isNotEmpty()
    }

    private fun createTitleView(): View? {
        return resolveText(TextField.title).takeIf { it.isNotEmpty() }?.let {
            SNSH1TextView(context).apply {
                gravity = Gravity.CENTER
                text = it.toString().toSpanned(context)
                // Padding is horizontal only here; the subtitle below also adds bottom padding.
                context.resources.getDimensionPixelSize(R.dimen.sns_content_padding).let { padding ->
                    setPadding(padding, 0, padding, 0)
                }
            }
        }
    }

    private fun createSubtitleView(): View? {
        return resolveText(TextField.subtitle).takeIf { it.isNotEmpty() }?.let {
            SNSSubtitle2TextView(context).apply {
                gravity = Gravity.CENTER
                text = it.toString().toSpanned(context)
                context.resources.getDimensionPixelSize(R.dimen.sns_content_padding).let { padding ->
                    setPadding(padding, 0, padding, padding)
                }
            }
        }
    }

    // The plain header is shown only when there are no do/don't headers
    private fun createHeaderView(): View? {
        // Each condition resolves its own three-key chain, and && stops at the first one that
        // fails.
        return resolveText(TextField.header).takeIf {
            it.isNotEmpty() && resolveText(TextField.doHeader).isEmpty() && resolveText(
                TextField.dontHeader
            ).isEmpty()
        }
            ?.let {
                SNSHeaderView(context).apply {
                    title = it.toString().toSpanned(context)
                    // An empty text field still sets the subtitle, just to an empty value.
                    subtitle = resolveText(TextField.text).toString().toSpanned(context)
                    iconStart = loadImage()
                }
            }
    }

    private fun createDoHeaderView(): View? {
        return resolveText(TextField.doHeader).takeIf { it.isNotEmpty() }?.let {
            SNSStatusHeaderView(context).apply {
                title = it.toString().toSpanned(context)
                subtitle = resolveText(TextField.doText).toString().toSpanned(context)
                iconStart = loadDoImage()
                // APPROVED marks the "do" header; the "don't" header below uses REJECTED.
                bindStatus(ImageStatus.APPROVED)
            }
        }
    }

    private fun createDontHeaderView(): View? {
        return resolveText(TextField.dontHeader).takeIf { it.isNotEmpty() }?.let {
            SNSStatusHeaderView(context).apply {
                title = it.toString().toSpanned(context)
                subtitle = resolveText(TextField.dontText).toString().toSpanned(context)
                iconStart = loadDontImage()
                bindStatus(ImageStatus.REJECTED)
            }
        }
    }

    private fun resolveText(field: TextField): CharSequence {

        // A null idDocType becomes empty, which makes key equal to basicKey, so the first lookup
        // repeats the second.
        val key = buildKey(this.step, this.scene, field, idDocType ?: "")
        val basicKey = buildKey(this.step, this.scene, field, "")
        val defaultStepKey = buildKey("defaults", this.scene, field, "")

        return getStringWithFallback(
            context = context,
            localeKey = key,
            backupLocaleKey = basicKey,
            defaultLocaleKey = defaultStepKey,
        )
    }

    private fun loadDoImage(): Drawable? {
        // Image fields resolve to text that is used as a drawable key; the result is null when
        // there is no image loader.
        val key = resolveText(TextField.doImage)
        return SdkInstanceHolder.imageLoader?.getDrawable(context, key.toString())
    }

    private fun loadDontImage(): Drawable? {
        val key = resolveText(TextField.dontImage)
        return SdkInstanceHolder.imageLoader?.getDrawable(context, key.toString())
    }

    private fun loadImage(): Drawable? {
        val key = resolveText(TextField.image)
        return SdkInstanceHolder.imageLoader?.getDrawable(context, key.toString())
    }
}
