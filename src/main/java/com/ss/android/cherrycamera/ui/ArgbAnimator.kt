/*
 * Animates between two packed ARGB colors. ofArgb builds a ValueAnimator whose evaluator splits
 * each color into four 8-bit channels, blends each channel by the animation fraction and packs the
 * result back into an Int.
 */
package com.ss.android.cherrycamera.ui

import android.animation.TypeEvaluator
import android.animation.ValueAnimator

class ArgbAnimator : ValueAnimator() {

    // Interpolates each ARGB channel linearly between the two colors.
    object ArgbEvaluator : TypeEvaluator<Int> {
        /**
         * Channels are taken out by shifting and masking with 0xff. Each step is truncated by
         * toInt, so at fraction 0.5 alpha 0 to 255 gives 127, while 255 to 0 gives 128.
         */
        fun evaluateArgb(fraction: Float, startValue: Int, endValue: Int): Int {
            val a0 = startValue shr 24 and 0xff
            val r0 = startValue shr 16 and 0xff
            val g0 = startValue shr 8 and 0xff
            val b0 = startValue and 0xff

            val a1 = endValue shr 24 and 0xff
            val r1 = endValue shr 16 and 0xff
            val g1 = endValue shr 8 and 0xff
            val b1 = endValue and 0xff

            // Infix shl and or bind more loosely than +, so each channel's sum is finished before
            // it is shifted into place.
            return a0 + (fraction * (a1 - a0)).toInt() shl 24 or
                    (r0 + (fraction * (r1 - r0)).toInt() shl 16) or
                    (g0 + (fraction * (g1 - g0)).toInt() shl 8) or
                    b0 + (fraction * (b1 - b0)).toInt()

        }

        override fun evaluate(fraction: Float, startValue: Int, endValue: Int): Int {
            return evaluateArgb(fraction, startValue, endValue)
        }
    }

    companion object {
        fun ofArgb(startColor: Int, endColor: Int): ArgbAnimator {
            return ArgbAnimator().apply {
                // The start and end colors reach the evaluator as startValue and endValue.
                setObjectValues(startColor, endColor)
                setEvaluator(ArgbEvaluator)
            }
        }
    }

}
