/*
 * Checks RectangleBounds.isPointInsideRectangle with the corners of a diamond inscribed in a
 * 100×100 square. The centre (50,50) and (70,40) are inside. (5,5), which lies in the square but
 * beyond an edge, is outside, and so is (120,50), past the right corner.
 */
package com.renbevia.smartplus.customview.diamond

import android.graphics.Point
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RectangleBoundsTest {

    // the diamond picker's corners: top, right, bottom, left
    private val top = Point(50, 0)
    private val right = Point(100, 50)
    private val bottom = Point(50, 100)
    private val left = Point(0, 50)

    @Test
    fun pointInsideTheDiamondIsInside() {
        assertTrue(RectangleBounds().isPointInsideRectangle(top, right, bottom, left, Point(50, 50)))
        // (70,40) lies on the inner side of the top-right edge, where x − y = 50 (70 − 40 = 30),
        // and of the bottom-right edge, where x + y = 150 (70 + 40 = 110).
        assertTrue(RectangleBounds().isPointInsideRectangle(top, right, bottom, left, Point(70, 40)))
    }

    @Test
    fun pointOutsideTheDiamondIsOutside() {
        // The top-left edge runs from (0,50) to (50,0), where x + y = 50. For (5,5), x + y = 10,
        // so the point falls outside that edge.
        assertFalse(RectangleBounds().isPointInsideRectangle(top, right, bottom, left, Point(5, 5)))
        assertFalse(RectangleBounds().isPointInsideRectangle(top, right, bottom, left, Point(120, 50)))
    }
}
