package berlin.unitedwestream.app.util

import android.content.Context
import android.content.res.Resources
import android.text.Spannable

import berlin.unitedwestream.app.R
import berlin.unitedwestream.app.ui.common.FontSpan

import timber.log.Timber

/**
 * Only "font" annotations whose value is "montserrat_regular" get a FontSpan over the same range.
 * A font that cannot be found is logged and skipped, and the spannable passed in is changed in
 * place and returned.
 */
fun setLiveCustomFont(context: Context, spannableString: Spannable): Spannable {
    for (c in spannableString.getSpans(0, spannableString.length, android.text.Annotation::class.java)) {
            if (c.key == "font")
            try {
                when (c.value) {
                    "montserrat_regular" -> {
                        val fp = getFontCompat(context, R.font.montserrat)
                        spannableString.setSpan(
                            FontSpan(fp), spannableString.getSpanStart(c),
                            spannableString.getSpanEnd(c), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            } catch (e: Resources.NotFoundException) {
                Timber.e(e)
            }

    }
    return spannableString
}
