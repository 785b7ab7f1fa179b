/*
 * Small Android helpers. They apply a font to text marked by font annotations, set view
 * visibility, copy text with its spans, load fonts, check running services through
 * ActivityManager, and open a URL with ACTION_VIEW. setLiveCustomFont loads its font through
 * getFontCompat, and both service checks share one lookup.
 */
package berlin.unitedwestream.app.util

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Typeface
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat

import berlin.unitedwestream.app.R
import berlin.unitedwestream.app.ui.common.FontSpan

import timber.log.Timber

/**
 * Changes the given Spannable in place and returns it. An annotation with the key font and the
 * value montserrat_regular gets a FontSpan over the annotation's own range. Other values are
 * skipped, and a font resource that cannot be found is logged instead of thrown.
 */
fun setLiveCustomFont(context: Context, spannableString: Spannable): Spannable {
    for (annotation in spannableString.getSpans(0, spannableString.length, android.text.Annotation::class.java)) {
            if (annotation.key == "font")
            try {
                when (annotation.value) {
                    "montserrat_regular" -> {
                        spannableString.setSpan(
                            FontSpan(getFontCompat(context, R.font.montserrat)), spannableString.getSpanStart(annotation),
                            spannableString.getSpanEnd(annotation), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            } catch (e: Resources.NotFoundException) {
                Timber.e(e)
            }

    }
    return spannableString
}

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * A copy that carries the spans of the original, so the same span can stand in several texts.
 */
fun CharSequence.cloneWithSpans(): CharSequence = SpannableString(this)

fun getFontCompat(context: Context, @FontRes fontRes: Int): Typeface? = ResourcesCompat.getFont(context, fontRes)

/**
 * Asks for the running services with no size limit and returns the first one whose class name
 * matches the given class, or null when none does.
 */
@Suppress("DEPRECATION")
private fun Context.runningService(serviceClass: Class<*>): ActivityManager.RunningServiceInfo? =
    (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        .getRunningServices(Int.MAX_VALUE)
        .find { it.service.className == serviceClass.name }

fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean =
    context.runningService(serviceClass) != null

/**
 * Null when the service is not running at all.
 */
fun Context.isServiceRunningInForeground(serviceClass: Class<*>): Boolean? =
    runningService(serviceClass)?.foreground

object LinkOpenHelper {
    /**
     * Opens the url in the app that handles it, such as the browser.
     */
    fun openExternalLink(context: Context?, url: String) {
        // Does nothing when the context is null.
        context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
