/*
 * Span that replaces the typeface family with the given font while keeping the current style, such
 * as bold; measuring and drawing both apply it, so layout matches rendering.
 */
package berlin.unitedwestream.app.ui.common

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

open class FontSpan(private val font: Typeface?) : MetricAffectingSpan() {
    override fun updateMeasureState(textPaint: TextPaint) {
        updateTypeface(textPaint)
    }

    override fun updateDrawState(textPaint: TextPaint) {
        updateTypeface(textPaint)
    }

    private fun updateTypeface(textPaint: TextPaint) {
        val oldStyle = textPaint.typeface?.style ?: 0

        textPaint.typeface = Typeface.create(font, oldStyle)
    }
}
