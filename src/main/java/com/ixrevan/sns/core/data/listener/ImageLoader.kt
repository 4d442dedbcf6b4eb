/*
 * Supplies drawables for the SDK through an interface that looks pictures up by a string key or by
 * a resource id. Fixed icon and placeholder enums carry their own resources. A default
 * implementation maps the key to a bundled drawable name at run time.
 */
package com.ixrevan.sns.core.data.listener

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.ixrevan.sns.core.R

/**
 * Gives the SDK's pictures: by key (such as "DocType/PASSPORT" or an instructions image key) or
 * by the resource of a fixed icon or placeholder.
 */
interface ImageLoader {

    /**
     * Each constant carries its drawable resource, exposed through resId() for the id-based
     * getDrawable.
     */
    enum class Icon(@DrawableRes private val id: Int) {
        WARNING(R.drawable.sns_ic_warning);

        fun resId(): Int = id
    }

    enum class Placeholder(@DrawableRes private val id: Int) {
        FAILURE(R.drawable.sns_placeholder_failure);

        fun resId(): Int = id
    }

    /**
     * The picture for a key, or null when there is none.
     */
    fun getDrawable(context: Context, key: String): Drawable?

    fun getDrawable(context: Context, @DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(context, id)
}

/**
 * Looks a key up among the bundled drawables: "DocType/ID_CARD" is the drawable "sns_doctype_id_card".
 */
class ImageLoaderImpl : ImageLoader {

    override fun getDrawable(context: Context, key: String): Drawable? {
        if (key.isEmpty()) return null
        // Example: "DocType/PASSPORT" lowercases to "doctype/passport", and the slash becomes an
        // underscore, giving "sns_doctype_passport". Every character outside a–z, 0–9 and
        // underscore is replaced one for one.
        val name = "sns_" + key.lowercase().replace(Regex("[^a-z0-9_]"), "_")
        val id = context.resources.getIdentifier(name, "drawable", context.packageName)
        // getIdentifier returns 0 when no drawable has that name, and that case gives null rather
        // than an error.
        return if (id == 0) null else ContextCompat.getDrawable(context, id)
    }
}
