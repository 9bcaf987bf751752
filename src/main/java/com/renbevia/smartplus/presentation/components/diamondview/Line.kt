package com.renbevia.smartplus.presentation.components.diamondview

import android.graphics.Point
import kotlin.math.atan2
import kotlin.math.sqrt

/** A line from (x1, y1) to (x2, y2) in view coordinates (y grows downwards). */
class Line(private val x1: Double, private val y1: Double, private val x2: Double, private val y2: Double) {

    val point1: Point = Point(x1.toInt(), y1.toInt())
    val point2: Point = Point(x2.toInt(), y2.toInt())

    fun getLength(): Double {
        return sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1))
    }

    // Angle from this line to [other], turning clockwise on the screen, in 0 until 2 * PI.
    fun angleInRadianWith(other: Line): Double {
        val angle = atan2(other.y2 - other.y1, other.x2 - other.x1) - atan2(y2 - y1, x2 - x1)
        return if (angle < 0) angle + 2 * Math.PI else angle
    }

    fun angleInDegreeWith(other: Line): Double {
        return Math.toDegrees(angleInRadianWith(other))
    }
}
