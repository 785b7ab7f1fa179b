/*
 * Shrinks text by a scale factor and raises it toward the top of the surrounding text, in the same
 * way when measuring and drawing.
 */
package berlin.unitedwestream.app.ui.common

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class TopAlignSuperscriptSpan(
    private val textSizeScalePercentage: Float = 0.5F
) : MetricAffectingSpan() {
    var shiftPercentage: Double = 0.2

    override fun updateDrawState(tp: TextPaint) {
        tp.run {
            val ascent = ascent()
            textSize = textSize * textSizeScalePercentage
            val newAscent = fontMetrics.ascent
            // The shift is (1 − shiftPercentage)·(old ascent − new ascent). With ascent −40 and
            // scale 0.5 the new ascent is about −20, giving −16, which raises the text by 16 px.
            baselineShift += (ascent - (ascent * shiftPercentage) - (newAscent - (newAscent * shiftPercentage))).toInt()
        }
    }

    override fun updateMeasureState(tp: TextPaint) {
        updateDrawState(tp)
    }
}
