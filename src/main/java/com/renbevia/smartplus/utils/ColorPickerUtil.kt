/*
 * Turns a touch on an ImageView into a value read from the bitmap it shows. Both pixel functions
 * map the touch point through the inverse of the view's image matrix into bitmap pixel
 * coordinates, clamp those to the bitmap, and read that pixel; a pixel whose value is 0 makes them
 * return 0. calculateColor returns the pixel as an opaque colour, and calculateCTLOfTouch turns
 * its vertical position into a kelvin value. isWithinShadedArea only compares the touch's distance
 * from a given centre.
 */
package com.renbevia.smartplus.utils

import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import timber.log.Timber
import kotlin.math.sqrt

fun calculateColor(view : View, event : MotionEvent): Int {
    val points = FloatArray(2)
    points[0] = event.x
    points[1] = event.y

    val reverseMatrix = Matrix()
    (view as ImageView).imageMatrix.invert(reverseMatrix)
    reverseMatrix.mapPoints(points)

    var xCordinate = points[0].toInt()
    var yCordinate = points[1].toInt()

    val drawable = view.getDrawable()
    val bitmap = (drawable as BitmapDrawable).getBitmap()

    // Clamping keeps getPixel in range, e.g. x = -3 becomes 0.
    if (xCordinate < 0) {
        xCordinate = 0
    } else if (xCordinate > bitmap.getWidth() - 1) {
        xCordinate = bitmap.getWidth() - 1
    }

    if (yCordinate < 0) {
        yCordinate = 0
    } else if (yCordinate > bitmap.getHeight() - 1) {
        yCordinate = bitmap.getHeight() - 1
    }

    val touchedRGB = bitmap.getPixel(xCordinate, yCordinate)

    if(touchedRGB==0)
        return 0


    Timber.i("Touched color: #" + Integer.toHexString(touchedRGB))

    val red = Color.red(touchedRGB)
    val blue = Color.blue(touchedRGB)
    val green = Color.green(touchedRGB)

    Timber.i( "Red: " + red + " blue: " + blue + " green " + green)
    // Rebuilding with Color.rgb gives full alpha, so the pixel's own alpha is dropped.
    val finalColor = Color.rgb(red, green, blue)
    return finalColor
}

fun isWithinShadedArea(event: MotionEvent, centerX :  Double, centerY :  Double, width: Double, height:  Double): Boolean {
    val x = event.x.toDouble()
    val y = event.y.toDouble()
    val distance = sqrt(Math.pow(centerX - x, 2.0) + Math.pow(centerY - y, 2.0))

    // Both thresholds are zero, so any touch not exactly on the centre returns true.
    return distance > (width * 0.0) && distance > (height * 0.0)
}

fun calculateCTLOfTouch(view : View, event : MotionEvent): Int {
    val points = FloatArray(2)
    points[0] = event.x
    points[1] = event.y

    val reverseMatrix = Matrix()
    (view as ImageView).imageMatrix.invert(reverseMatrix)
    reverseMatrix.mapPoints(points)

    var xCordinate = points[0].toInt()
    var yCordinate = points[1].toInt()

    val drawable = view.getDrawable()
    val bitmap = (drawable as BitmapDrawable).getBitmap()

    if (xCordinate < 0) {
        xCordinate = 0
    } else if (xCordinate > bitmap.getWidth() - 1) {
        xCordinate = bitmap.getWidth() - 1
    }

    if (yCordinate < 0) {
        yCordinate = 0
    } else if (yCordinate > bitmap.getHeight() - 1) {
        yCordinate = bitmap.getHeight() - 1
    }

    val touchedRGB = bitmap.getPixel(xCordinate, yCordinate)

    if(touchedRGB==0)
        return 0

    // Vertical position as a percentage of the bitmap height
    val kelvinRatio = (yCordinate.toDouble()/bitmap.height.toDouble())*100
    var kelvinValue : Double = 0.0
    // Two linear ranges meet at 60%: 30% gives 1000 + 58.3 × 30 = 2749, and 80% gives 1000 + 3498
    // + 187.5 × 20 = 8248.
    if(kelvinRatio < 60){
        kelvinValue = 1000.0+ 58.3* kelvinRatio
    }else{
        kelvinValue = 1000.0+ 58.3* 60 + 187.5* (kelvinRatio - 60)
    }

    Timber.i( "kelvinValue : " + kelvinValue + " ")
    // toInt truncates the fraction.
    return kelvinValue.toInt()
}
