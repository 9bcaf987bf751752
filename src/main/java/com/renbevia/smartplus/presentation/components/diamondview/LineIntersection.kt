/*
 * Finds where two infinite lines, each given by two integer points, cross. It writes each line as
 * A*x + B*y = C and solves the pair with Cramer's rule in integer arithmetic, so the coordinates
 * truncate toward zero.
 */
package com.renbevia.smartplus.presentation.components.diamondview

import android.graphics.Point

class LineIntersection() {

    fun getIntersect(line1: Line, line2: Line): Point {
        return getIntersect(line1.point1, line1.point2, line2.point1, line2.point2)
    }

    // Returns Point(Integer.MAX_VALUE, Integer.MAX_VALUE) when the lines are parallel.
    fun getIntersect(p1L1: Point, p2L1: Point, p1L2: Point, p2L2: Point): Point {
        var A1 = p2L1.y - p1L1.y
        val B1 = p1L1.x - p2L1.x
        val C1 = A1 * p1L1.x + B1 * p1L1.y

        val A2 = p2L2.y - p1L2.y
        val B2 = p1L2.x - p2L2.x
        val C2 = A2 * p1L2.x + B2 * p1L2.y

        // delta is the determinant of the pair. It is zero for parallel or coincident lines.
        val delta = A1 * B2 - A2 * B1

        if (delta == 0)
            return Point(Integer.MAX_VALUE, Integer.MAX_VALUE)
        else {
            // Example: (0,0)-(2,2) and (0,2)-(2,0) give delta -8, x = -8 / -8 = 1, y = -8 / -8 =
            // 1.
            val x = (C1 * B2 - C2 * B1) / delta
            val y = (A1 * C2 - A2 * C1) / delta
            return Point(x, y)
        }
    }

}
