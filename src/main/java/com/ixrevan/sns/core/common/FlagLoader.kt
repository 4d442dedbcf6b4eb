/*
 * Loads a country's flag drawable by resource name.
 */
package com.ixrevan.sns.core.common

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.ixrevan.sns.core.R
import java.util.Locale

/**
 * Flags are the drawables "sns_flag_<code>"; a country without one gets the plain placeholder.
 */
internal object FlagLoader {

    fun load(country: Country, context: Context): Drawable? {
        // Locale.ROOT keeps lowercasing the same on every device locale; for example, code DE
        // looks up sns_flag_de.
        val name = "sns_flag_${country.code.lowercase(Locale.ROOT)}"
        val id = context.resources.getIdentifier(name, "drawable", context.packageName)
        // getIdentifier returns 0 when no drawable has that name, which picks the placeholder.
        return ContextCompat.getDrawable(context, if (id != 0) id else R.drawable.sns_ic_flag_placeholder)
    }
}
