/*
 * Turns the reported lightness into a percent, stores it on the activity, sets both sliders to it,
 * and writes it as text with a smaller size for the trailing sign.
 */
package com.renbevia.smartplus.presentation.refactor_view.node

import android.widget.SeekBar
import android.widget.TextView

import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.sp
import com.renbevia.smartplus.ext.toChangedTextSize
import com.renbevia.smartplus.presentation.components.CustomSeekBar

import kotlinx.coroutines.CoroutineScope

// Shows the brightness the node reported (1..50) as a percentage on both sliders.
internal class NodeActivityOnResumeSpecialInlinedRunLambda1x1(
    private val activity: NodeActivity,
    private val lightness: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Values above 50 are capped, then doubled, and anything under 1 is raised to 1. For
        // example, 37 gives 74, 80 gives 100, and 0 or a negative value gives 1.
        activity.lightnessPercent = (if (lightness > 50) 50 else lightness) * 2
        if (activity.lightnessPercent < 1) activity.lightnessPercent = 1
        activity.findViewById<SeekBar>(R.id.seekBarNode).progress = activity.lightnessPercent
        activity.findViewById<CustomSeekBar>(R.id.customseekBar).progress = activity.lightnessPercent
        val percentText = String.format("%s%%", activity.lightnessPercent.toString())
        // The range starts at the index of the final "%" sign; for "74%" it is 2..3.
        activity.findViewById<TextView>(R.id.textProgressPercentNode).toChangedTextSize(
            percentText,
            10.sp,
            IntRange(percentText.length - 1, percentText.length)
        )
    }
}
