/*
 * A custom view that fills itself with a circle in the welcome colour. The paint is built once,
 * and onDraw draws the circle centred in the view on each pass.
 */
package com.renbevia.smartplus.presentation.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.renbevia.smartplus.R
import kotlin.math.hypot

/**
 * The splash circle of the welcome screen, revealed from its centre.
 */
class CircleI(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.welcome_circle)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        // The radius is the half-diagonal, so the circle reaches every corner: a 200 by 100 view
        // gives hypot(100, 50), about 111.8.
        canvas.drawCircle(cx, cy, hypot(cx, cy), paint)
    }
}
