/*
 * An image view that lets the user tap or drag to place a circular marker, and that keeps an RGB
 * color handed in from outside together with its HSL breakdown. Touch events only move the marker
 * and redraw. The color arrives through onTouchComplete, which sets the fill paint and the hue,
 * saturation and lightness fields. onDraw paints a filled circle with a white outline, but only
 * while the stored color is not black, so no marker appears until a non-black color has been
 * passed in.
 */
package com.renbevia.smartplus.presentation.components.diamondview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.ColorUtils

class CustomImageColorPicker: AppCompatImageView {
    /**
     * Radius in pixels shared by the fill circle and the outline circle.
     */
    private val pickerRadius = 50.0f
    private val pickerFillPaint = Paint()
    private val pickerPaintBorder = Paint()
    /**
     * View coordinates of the marker centre, replaced on each down or move event and read by
     * onDraw.
     */
    private var selectedPoint: PointF = PointF()
    var red: Int = 0
    var green: Int = 0
    var blue: Int = 0
    /**
     * Range follows ColorUtils: hue 0..360, saturation and lightness 0..1. A black color leaves
     * these three at their previous values.
     */
    var hue: Float = 0f
    var saturation: Float = 0f
    var lightness: Float = 0f
    lateinit var bitmap: Bitmap

    constructor(context: Context) : super(context){

    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs){
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr){
    }

    init {
        // STROKE style lets the second circle in onDraw outline the fill without covering it.
        pickerPaintBorder.style = Paint.Style.STROKE
        pickerPaintBorder.strokeWidth = 6.0f
        pickerPaintBorder.color = Color.WHITE
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (isValidColor()) {
            canvas?.drawCircle(selectedPoint.x, selectedPoint.y, pickerRadius, pickerFillPaint)
            canvas?.drawCircle(selectedPoint.x, selectedPoint.y, pickerRadius, pickerPaintBorder)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Only the position is taken here. The caller has to supply the color under it
                // through onTouchComplete.
                selectedPoint = PointF(event.x, event.y)
                invalidate()
            }
        }
        // Returning true consumes the gesture, so MOVE events keep coming after DOWN.
        return true
    }
    fun onTouchComplete(red: Int, green: Int, blue: Int){
        this.red = red
        this.green = green
        this.blue = blue
        // For black, red, green and blue are already stored but the paint and HSL stay unchanged.
        // isValidColor then hides the marker.
        if (isValidColor()){
            pickerFillPaint.color = Color.rgb(red, green, blue)
            pickerFillPaint.style = Paint.Style.FILL
            Log.e("Color", "color: ${pickerFillPaint.color}")
            val hsl = FloatArray(3)
            // Example: rgb(255, 0, 0) gives hue 0, saturation 1, lightness 0.5.
            ColorUtils.colorToHSL(Color.rgb(red, green, blue), hsl)
            Log.e("HSL", "hue: ${hsl[0]} saturation: ${hsl[1]} lightness: ${hsl[2]}")
            hue = hsl[0]
            saturation = hsl[1]
            lightness = hsl[2]
        }
    }

    // A color counts as valid unless it is pure black (0, 0, 0).
    fun isValidColor(): Boolean{
        return (red != 0 || green != 0 || blue != 0)
    }
}
