/*
 * Tests whether a point lies inside a four-cornered shape by comparing areas: the shape's area is
 * matched against the summed areas of the four triangles the point forms with each edge.
 */
package com.renbevia.smartplus.customview.diamond

import android.graphics.Point
import kotlin.math.abs

class RectangleBounds {

    private fun areaOfTriangle(x1: Int, y1: Int, x2: Int, y2: Int, x3: Int, y3: Int): Float {
        // Shoelace formula: half the absolute cross product of the triangle's edges, so vertex
        // order does not change the result.
        return abs((x1 * (y2 - y3) + x2 * (y3 - y1) + x3 * (y1 - y2)) / 2.0).toFloat()
    }

    fun isPointInsideRectangle(p1: Point, p2: Point, p3: Point, p4: Point, point: Point): Boolean {
        val ax = p1.x
        val ay = p1.y
        val bx = p2.x
        val by = p2.y
        val cx = p3.x
        val cy = p3.y
        val dx = p4.x
        val dy = p4.y
        val px = point.x
        val py = point.y
        // Splits the shape along diagonal p1–p3, so p1..p4 must be given in order around the
        // outline.
        val rectArea = areaOfTriangle(ax, ay, bx, by, cx, cy) + areaOfTriangle(ax, ay, dx, dy, cx, cy)
        val rect1Area = areaOfTriangle(px, py, ax, ay, bx, by) + areaOfTriangle(px, py, bx, by, cx, cy) +
            areaOfTriangle(px, py, cx, cy, dx, dy) + areaOfTriangle(px, py, ax, ay, dx, dy)
        // Exact equality; for the square (0,0),(2,0),(2,2),(0,2) the point (1,1) sums 1+1+1+1=4
        // (inside), while (3,1) sums 1+1+1+3=6 against 4 (outside); edge points still count.
        return rectArea == rect1Area
    }
}
