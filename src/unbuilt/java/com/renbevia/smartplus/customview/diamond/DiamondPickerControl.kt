/*
 * Draws a palette image in the centre of a text view and lets the user drag a round indicator over
 * a diamond whose corners lie one diamond radius left, above, right and below the centre. It
 * reports either a colour with a saturation percent or a colour temperature. The first draw fixes
 * the centre and the four corner points, so touches must come after a draw. The palette bitmap is
 * built lazily on draw, or at once when the control type changes, and is freed on detach. Each
 * accepted touch runs setPickerPosition, then setColorPickerAngleFromCentre (which ends in
 * calculateSaturation), then readCurrentSelection, then a listener notification and a redraw.
 */
package com.renbevia.smartplus.customview.diamond

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.RectF
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.renbevia.smartplus.R
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Acts as its own touch listener, registered in init only outside edit mode.
 */
class DiamondPickerControl : TextView, View.OnTouchListener {

    private val TAG: String = "ColorPicker"

    /**
     * Minimum gap in milliseconds between two handled ACTION_MOVE events; moves that arrive sooner
     * are swallowed.
     */
    private val touchInterval = 20
    /**
     * Set on ACTION_DOWN from the diamond bounds check and kept for the rest of the gesture, so UP
     * and MOVE events of a gesture that began outside the diamond are also rejected.
     */
    private var acceptThisTouch = false
    /**
     * Time of the last handled move; zero means no move yet, which lets the first move through.
     */
    private var lastDetectedTouchTimestamp: Long = 0

    private var controlType = ControlType.COLOR

    /**
     * Drawable decoded into the palette bitmap; setControlType swaps it to match the mode.
     */
    private var colorPaletteImageResID = R.drawable.rgb_picker

    /**
     * Bounds that readCurrentSelection clamps the computed temperature to; setCCTRange changes
     * them.
     */
    private var minCCT: Int = 1000
    private var maxCCT: Int = 12000

    /**
     * Diamond corners in view pixels, null until calculateViewCentre runs in the first onDraw;
     * onTouch and the geometry helpers dereference them with !!, so they rely on a draw having
     * happened first.
     */
    private var leftPoint: Point? = null
    private var topPoint: Point? = null
    private var rightPoint: Point? = null
    private var bottomPoint: Point? = null

    private val boundsCheck = RectangleBounds()
    private val lineIntersection = LineIntersection()

    private val typedValue = TypedValue()
    val value: Unit = resources.getValue(R.dimen.diamond_density_size, typedValue, true)

    /**
     * Distance of the picker from the centre as a percent of 95% of the distance to the diamond
     * edge along the same ray, capped at 100 by calculateSaturation.
     */
    private var mSaturationPercent = 0.0
    /**
     * Radius of the round indicator, 26.25 dp scaled by screen density; at density 3 it is 78.75
     * px.
     */
    private val mColorPickerRadius: Float

    private var mColorPickerCirclePaint: Paint? = null
    private var mColorPickerBackgroundRectF: RectF? = null
    private var mColorPickerRectF: RectF? = null

    /*
     * Layout
     */
    private var mViewCenterX = -1f
    /**
     * A value of -1 in either field marks the centre as not yet computed; calculateViewCentre
     * fills both once and onDetachedFromWindow resets them.
     */
    private var mViewCenterY = -1f

    /*
     * Color Wheel
     */
    private var mColorPickerSquareSize = -1
    /**
     * Palette image scaled to mColorPickerSquareSize on each side; recycled before each rebuild
     * and on detach.
     */
    private var mColorWheelBitmap: Bitmap? = null

    /**
     * Recomputed on every call from the current window width, halved with integer division and
     * multiplied by a factor chosen by screen size bucket; the context must be an Activity. For a
     * 1080 px wide window: 540 * 0.45 = 243 on a normal screen at xxhdpi, 540 * 0.6 = 324 on large
     * or bigger, otherwise 540 * 0.55 = 297.
     */
    private fun getMDiamondRadius(): Float{
        var isLargeScreen =
            resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        val displaymetrics = DisplayMetrics()

        (context as Activity).windowManager.defaultDisplay
            .getMetrics(displaymetrics)

        // The masked value is the size bucket itself, so this branch applies to normal-size
        // screens only; at other densities they fall through to the 0.55 factor.
        if (isLargeScreen == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            val densityDpi = resources.displayMetrics.densityDpi

            if (densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
                return (displaymetrics.widthPixels / 2 * .45).toFloat()
            }
        }
        if (context.resources.configuration.screenLayout and
            Configuration.SCREENLAYOUT_SIZE_MASK >=
            Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return (displaymetrics.widthPixels / 2 * .6).toFloat()
        } else {
            return (displaymetrics.widthPixels / 2 * .55).toFloat()
        }
    }

    /**
     * Diamond radius minus two perimeter widths; a 297 px diamond with a 6 px perimeter gives 285.
     * onTouch also uses this radius to pull far moves back toward the centre.
     */
    private val mColorWheelRadius: Float
        get() = (getMDiamondRadius() - mPerimeterThickness -
                mPerimeterThickness)

    /**
     * Last computed temperature, updated only in CCT mode.
     */
    private var mCurrentCCT = 0
    /**
     * Last palette colour read; left unchanged when the pixel under the picker is 0 or -1.
     */
    private var mCurrentColor = 0

    /**
     * Indicator centre in view pixels, always on or inside the diamond after setPickerPosition.
     */
    private var mCurrentColorPickerX = 0f
    private var mCurrentColorPickerY = 0f

    private var mCurrentColorAngleInDegrees = Math.PI / 4 // replaced once a touch starts

    private val RECTF_DELTA = 40
    /*
     * FLOATS
     */

    private var mPerimeterThickness = 0f

    /*
     * LISTENER
     */

    private var mOnColorChangeListener: OnColorChangeListener? = null
    private var mOnCCTChangeListener: OnCCTChangeListener? = null

    /*
     * COLOR INTEGERS
     */

    private var mPerimeterColor = 0

    /*
     * BOOLEAN
     */

    private var touchStarted = false

    /*
     * PAINTS
     */

    private var mPerimeterPaint: Paint? = null

    /**
     * The perimeter is 2 dp wide, 6 px at density 3. init configures the paint from these fields,
     * so it must run after they are set.
     */
    constructor(context: Context) : super(context) {
        /*
         * Get the density of the screen and multiply it to various amounts in
         * order to determine how many pixels to make the width of various
         * items.
         */
        mColorPickerRadius = convertDipToPixels(26.25f)
        mPerimeterThickness = convertDipToPixels(2f)
        mPerimeterColor = Color.WHITE

        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mColorPickerRadius = convertDipToPixels(26.25f)
        mPerimeterThickness = convertDipToPixels(2f)
        mPerimeterColor = Color.WHITE

        init()
    }



    /**
     * In edit mode no touch listener or perimeter paint is set up, so the indicator is never drawn
     * there.
     */
    private fun init() {
        if (!this.isInEditMode) {
            setOnTouchListener(this)
            setPerimeterPaintProperties(mPerimeterColor, mPerimeterThickness)
        }
    }

    /**
     * The paint is created once and recoloured on each draw with the current colour, so the
     * indicator fill follows the latest read.
     */
    private fun setColorPickerCirclePaintProperties() {
        if (mColorPickerCirclePaint == null)
            mColorPickerCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG)

        mColorPickerCirclePaint!!.color = mCurrentColor
    }

    private fun setColorPickerRectF(x: Float, y: Float) {
        if (mColorPickerRectF == null)
            mColorPickerRectF = RectF()
        // Box of 2 * RECTF_DELTA = 80 px per side around the picker centre.
        mColorPickerRectF!!.set(x - RECTF_DELTA, y - RECTF_DELTA, x
                + RECTF_DELTA, y + RECTF_DELTA)
    }

    private fun setColorPickerBackgroundRectF() {
        if (mColorPickerBackgroundRectF == null)
            mColorPickerBackgroundRectF = RectF()
        // Square with sides of two diamond radii around the view centre; the background draw uses
        // only its centre.
        mColorPickerBackgroundRectF!!.set(mViewCenterX - getMDiamondRadius(), mViewCenterY - getMDiamondRadius(), mViewCenterX + getMDiamondRadius(), mViewCenterY + getMDiamondRadius())
    }

    private fun setPerimeterPaintProperties(strokeColor: Int, borderWidth: Float) {
        if (mPerimeterPaint == null)
            mPerimeterPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mPerimeterColor = strokeColor
        mPerimeterThickness = borderWidth
        mPerimeterPaint!!.style = Paint.Style.STROKE
        mPerimeterPaint!!.strokeWidth = mPerimeterThickness
        mPerimeterPaint!!.color = Color.WHITE
    }

    /*
     * Draw the color picker circle and border.
     */
    private fun onDrawColorPickerCircle(canvas: Canvas) {
        setColorPickerCirclePaintProperties()
        // The filled disc is drawn first and the stroked perimeter on top at the same radius, so
        // the fill does not cover the outline.
        canvas.drawCircle(mCurrentColorPickerX, mCurrentColorPickerY,
            mColorPickerRadius, mColorPickerCirclePaint!!)
        setColorPickerRectF(mCurrentColorPickerX, mCurrentColorPickerY)
        canvas.drawCircle(mCurrentColorPickerX, mCurrentColorPickerY,
            mColorPickerRadius, mPerimeterPaint!!)
    }

    private fun onDrawActivatedColorPicker(canvas: Canvas) {
        setColorPickerBackgroundRectF()
        onDrawColorPickerBackground(canvas)
        // The indicator appears only once touchStarted is set, which happens on the first touch
        // event of any kind, including rejected ones.
        if (touchStarted)
            onDrawColorPickerCircle(canvas)
    }

    /*
     * Method to force a refresh of the color wheel resource
     */
    private fun makeColorWheelBitmap() {
        // The old bitmap is released before the new decode so that two palette bitmaps are not
        // held at once.
        if (mColorWheelBitmap != null)
            mColorWheelBitmap!!.recycle()
        mColorWheelBitmap = null
        // The size is computed only the first time and kept afterwards, even across detach.
        // Example: radius 285 with a 6 px perimeter gives ceil(570) + 6 * 4 = 594.
        if (mColorPickerSquareSize <= 0) {
            mColorPickerSquareSize = (Math.ceil(
                        (mColorWheelRadius * 2).toDouble()) + mPerimeterThickness * 4)
                    .toInt()
        }
        // Decodes the full resource, then scales it to a square with filtering on.
        mColorWheelBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources,
            colorPaletteImageResID),
            mColorPickerSquareSize, mColorPickerSquareSize, true)
    }

    private fun onDrawColorPickerBackground(canvas: Canvas) {
        if (mColorWheelBitmap == null) makeColorWheelBitmap()
        val offset = mPerimeterThickness / 2
        // Centres the bitmap on the background rect, shifted up and left by half a perimeter
        // width; the half size uses integer division. With centre 540 and size 594: 540 - 297 - 3
        // = 240.
        val left = mColorPickerBackgroundRectF!!.centerX() - mColorPickerSquareSize / 2 - offset
        val top = mColorPickerBackgroundRectF!!.centerY() - mColorPickerSquareSize / 2 - offset
        canvas.drawBitmap(mColorWheelBitmap!!, left, top, null)
    }

    private fun calculateViewCentre() {
        // Runs only while the centre is unset, so the corners are fixed at the first draw after
        // attach. A later change in measured size keeps the old corners until detach.
        if (mViewCenterX == -1f || mViewCenterY == -1f) {
            mViewCenterX = this.measuredWidth / 2f
            mViewCenterY = this.measuredHeight / 2f

            // Corners are truncated to ints; centre (540, 397) with radius 297 gives left (243,
            // 397) and top (540, 100).
            leftPoint = Point((mViewCenterX - getMDiamondRadius()).toInt(), mViewCenterY.toInt())
            topPoint = Point(mViewCenterX.toInt(), (mViewCenterY - getMDiamondRadius()).toInt())
            rightPoint = Point((mViewCenterX + getMDiamondRadius()).toInt(), mViewCenterY.toInt())
            bottomPoint = Point(mViewCenterX.toInt(), (mViewCenterY + getMDiamondRadius()).toInt())
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The centre must be known before drawing because the background rect is built from it.
        calculateViewCentre()
        onDrawActivatedColorPicker(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        Log.v("Chart onMeasure w", MeasureSpec.toString(widthMeasureSpec))

        Log.v("Chart onMeasure h", MeasureSpec.toString(heightMeasureSpec))
        // specify size of view here:
        var minw = paddingLeft + paddingRight + suggestedMinimumWidth
        // Desired height is the diamond diameter plus 200 px; a 297 px radius gives 794.
        val h = (getMDiamondRadius() * 2).toInt() + 100 + 100

        val w = measureDimension(minw, widthMeasureSpec)

        val height = measureDimension(h, heightMeasureSpec)

        setMeasuredDimension(w, height)
    }

    /**
     * Determines one dimension of this view
     * @param measureSpec A measureSpec packed into an int
     * @param minw The size the view would like to have.
     * @return The size of the view, honoring constraints from measureSpec
     */
    private fun measureDimension(minw: Int, measureSpec: Int): Int {
        var result: Int
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)

        // UNSPECIFIED falls to the last branch and returns the desired size. Example: desired 794
        // under AT_MOST 700 gives 700 and logs the too-small error; under EXACTLY 900 it gives
        // 900.
        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = specSize
        } else if (specMode == MeasureSpec.AT_MOST) {
            //Take the minimum of the preferred size and what we were told to be
            result = Math.min(minw, specSize)
        } else {
            result = minw
        }

        if (result < minw) {
            Log.e(TAG, "The view is too small, the content might get cut")
        }

        return result
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Set on every event, even one rejected below, so the indicator starts drawing after the
        // first touch.
        if (!touchStarted)
            touchStarted = true

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {

                // Touch coordinates are truncated to ints before the diamond test; the corners
                // must already exist from a draw.
                acceptThisTouch = boundsCheck.isPointInsideRectangle(leftPoint!!, topPoint!!, rightPoint!!, bottomPoint!!,
                    Point(event.getX().toInt(), event.getY().toInt()))
                if (!acceptThisTouch)
                    // acceptThisTouch stays false, so the UP and MOVE events of this gesture are
                    // rejected too.
                    return false

                // Listeners hear the touch start before the first selected value of the gesture.
                mOnColorChangeListener?.onTouchStart()
                mOnCCTChangeListener?.onTouchStart()

                // Order matters: position first, then angle and saturation from that position,
                // then the pixel read, then notification with the fresh values.
                setPickerPosition(event.getX(), event.getY())
                setColorPickerAngleFromCentre()
                readCurrentSelection()
                notifyListenerNewColorSelected()
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                if (!acceptThisTouch)
                    return false

                // On release the end callback comes before the final selected value.
                mOnColorChangeListener?.onTouchEnd()
                mOnCCTChangeListener?.onTouchEnd()

                setPickerPosition(event.getX(), event.getY())
                setColorPickerAngleFromCentre()
                readCurrentSelection()
                notifyListenerNewColorSelected()
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {

                if (!acceptThisTouch)
                    return false

                // Moves within touchInterval of the previous handled one are consumed without
                // updating anything; the timestamp is not reset between gestures.
                if (
                    lastDetectedTouchTimestamp > 0 &&
                    System.currentTimeMillis() - lastDetectedTouchTimestamp < touchInterval)
                {
                    Log.d(TAG, "touch move ignored, was detected within $touchInterval milliseconds from last one")

                    return true
                }

                lastDetectedTouchTimestamp = System.currentTimeMillis()

                val movementX = event.getX()
                val movementY = event.getY()
                // Moves at or beyond the view's top or left edge are dropped.
                if (movementX > 0f && movementY > 0f) {
                    // Inside the wheel circle the touch is used directly, though setPickerPosition
                    // still clamps it to the diamond. Outside, it is first pulled in along its
                    // angle to the wheel radius. Example: centre (540, 397), radius 285 and a
                    // touch straight right at (1000, 397) give angle 0 and (825, 397).
                    if (isMovementWithinColorWheel(movementX, movementY)) {
                        setPickerPosition(movementX, movementY)
                    } else {
                        val movementAngle = getMovementAngleFromCentreInRad(
                            movementX, movementY
                        )
                        val colorWheelRadius = mColorWheelRadius
                        val currentColorPickerPosition = getCurrentIndicatorPosition(colorWheelRadius,
                            movementAngle)
                        setPickerPosition(currentColorPickerPosition[0],
                            currentColorPickerPosition[1])
                    }
                    // invalidate only schedules a redraw, so calling it before the values below
                    // are updated still draws the updated values.
                    invalidate()
                    setColorPickerAngleFromCentre()
                    readCurrentSelection()
                    // Moves report through the moved callbacks, not the selected ones.
                    notifyListenerNewColorMoved()
                }
            }
        }

        return true
    }

    /**
     * Keeps a point inside the diamond unchanged. Otherwise it uses the point where the segment
     * from the touch to the centre meets the diamond edge of the touch's quadrant.
     */
    private fun setPickerPosition(xPosition: Float, yPosition: Float) {
        val p = Point(xPosition.toInt(), yPosition.toInt())
        val insideDiamond = boundsCheck.isPointInsideRectangle(leftPoint!!, topPoint!!, rightPoint!!, bottomPoint!!, p)

        if (insideDiamond) {
            mCurrentColorPickerX = xPosition
            mCurrentColorPickerY = yPosition
            return
        }

        var intersectPoint: Point? = null
        val p0 = Point(xPosition.toInt(), yPosition.toInt())
        val p1 = Point(mViewCenterX.toInt(), mViewCenterY.toInt())

        // The x and y tests cover every case, so one edge is always chosen; a point exactly on a
        // centre line takes the first matching branch, left before right and top before bottom.
        if (xPosition <= mViewCenterX) {
            if (yPosition <= mViewCenterY) {
                intersectPoint = lineIntersection.getIntersect(p0, p1, leftPoint!!, topPoint!!)
            } else if (yPosition >= mViewCenterY) {
                intersectPoint = lineIntersection.getIntersect(p0, p1, leftPoint!!, bottomPoint!!)
            }
        } else if (xPosition >= mViewCenterX) {
            if (yPosition <= mViewCenterY) {
                intersectPoint = lineIntersection.getIntersect(p0, p1, rightPoint!!, topPoint!!)
            } else if (yPosition >= mViewCenterY) {
                intersectPoint = lineIntersection.getIntersect(p0, p1, rightPoint!!, bottomPoint!!)
            }
        }

        // Relies on getIntersect returning a point for these segments.
        mCurrentColorPickerX = intersectPoint!!.x.toFloat()
        mCurrentColorPickerY = intersectPoint.y.toFloat()
    }

    /**
     * Compares the straight-line distance from the centre with the wheel radius; a point exactly
     * at the radius counts as outside.
     */
    private fun isMovementWithinColorWheel(x: Float, y: Float): Boolean {
        val dx = abs(mViewCenterX - x)
        val dy = abs(mViewCenterY - y)
        val movementRadius = sqrt((dx * dx + dy * dy).toDouble())
        return movementRadius < mColorWheelRadius
    }

    /**
     * Update the angle that the pointer on the color picker has been moved to.
     */
    @Synchronized
    private fun setColorPickerAngleFromCentre() {
        // The angle is measured between the centre-to-left-corner line and the centre-to-picker
        // line, and saturation is recomputed from it straight away.
        val line1 = Line(
            mViewCenterX.toDouble(),
            mViewCenterY.toDouble(),
            leftPoint!!.x.toDouble(),
            leftPoint!!.y.toDouble()
        )
        val line2 = Line(
            mViewCenterX.toDouble(),
            mViewCenterY.toDouble(),
            mCurrentColorPickerX.toDouble(),
            mCurrentColorPickerY.toDouble()
        )
        mCurrentColorAngleInDegrees = line1.angleInDegreeWith(line2)
        val angle = line1.angleInRadianWith(line2)

        Log.d(TAG, "angle = " + mCurrentColorAngleInDegrees + " degrees, " + angle + " radians")

        // Must run after the angle is stored, because it picks the diamond edge from
        // mCurrentColorAngleInDegrees.
        calculateSaturation()
    }

    private fun calculateSaturation() {
        val mLine1 = Line(
            mViewCenterX.toDouble(),
            mViewCenterY.toDouble(),
            mCurrentColorPickerX.toDouble(),
            mCurrentColorPickerY.toDouble()
        )
        var mLine2: Line? = null
        // The quadrant picks the edge: 0..90 left-top, 90..180 right-top, 180..270 right-bottom,
        // 270..360 left-bottom. Boundary angles take the first range that lists them.
        if (mCurrentColorAngleInDegrees in 0.0..90.0) {
            mLine2 =
                Line(
                    leftPoint!!.x.toDouble(),
                    leftPoint!!.y.toDouble(),
                    topPoint!!.x.toDouble(),
                    topPoint!!.y.toDouble()
                )
        } else if (mCurrentColorAngleInDegrees in 90.0..180.0) {
            mLine2 =
                Line(rightPoint!!.x.toDouble(), rightPoint!!.y.toDouble(), topPoint!!.x.toDouble(), topPoint!!.y.toDouble())
        } else if (mCurrentColorAngleInDegrees in 180.0..270.0) {
            mLine2 = Line(
                rightPoint!!.x.toDouble(),
                rightPoint!!.y.toDouble(),
                bottomPoint!!.x.toDouble(),
                bottomPoint!!.y.toDouble()
            )
        } else if (mCurrentColorAngleInDegrees in 270.0..360.0) {
            mLine2 = Line(
                leftPoint!!.x.toDouble(),
                leftPoint!!.y.toDouble(),
                bottomPoint!!.x.toDouble(),
                bottomPoint!!.y.toDouble()
            )
        }

        val lineIntersection = LineIntersection()
        // The ray from the centre through the picker is extended to that edge to get the full
        // distance available in that direction.
        val intersectionPoint = lineIntersection.getIntersect(mLine1, mLine2!!)

        val mLine3 = Line(
            mViewCenterX.toDouble(),
            mViewCenterY.toDouble(),
            intersectionPoint.x.toDouble(),
            intersectionPoint.y.toDouble()
        )

        // Uses 95% of the centre-to-edge distance, so the outer 5% already reads as full. Example:
        // edge at 200 px and picker at 150 px give 150 * 100 / 190 = 78.9, which rounds up to 79;
        // a picker at 190 px or more gives 100 after the cap.
        val maxLength = mLine3.length * 0.95
        val prsent = mLine1.length * 100 / maxLength
        mSaturationPercent = Math.ceil (prsent)

        mSaturationPercent = Math.min(mSaturationPercent, 100.0)

        Log.d(TAG, "saturation=$mSaturationPercent")
    }

    override fun onDetachedFromWindow() {
        // Resetting the centre makes calculateViewCentre rebuild the corners on the next draw
        // after reattach.
        mViewCenterX = -1f
        mViewCenterY = -1f

        // onDrawColorPickerBackground rebuilds the bitmap lazily, and mColorPickerSquareSize is
        // kept.
        if (mColorWheelBitmap != null) mColorWheelBitmap!!.recycle()
        mColorWheelBitmap = null

        super.onDetachedFromWindow()
    }

    @Synchronized
    private fun notifyListenerNewColorSelected() {
        // COLOR reports the colour with saturation rounded to an int; CCT reports only the
        // temperature.
        if (controlType == ControlType.COLOR) {

            if (mOnColorChangeListener != null) {
                mOnColorChangeListener!!.onColorSelected(mCurrentColor, mSaturationPercent.roundToInt())
            }
        } else if (controlType == ControlType.CCT) {

            if (mOnCCTChangeListener != null) {
                mOnCCTChangeListener!!.onCCTSelected(mCurrentCCT)
            }
        }
    }

    private fun notifyListenerNewColorMoved() {
        if (controlType == ControlType.COLOR) {

            if (mOnColorChangeListener != null) {
                mOnColorChangeListener!!.onColorMoved(mCurrentColor, mSaturationPercent.roundToInt())
            }
        } else if (controlType == ControlType.CCT) {

            if (mOnCCTChangeListener != null) {
                mOnCCTChangeListener!!.onCCTMoved(mCurrentCCT)
            }
        }
    }

    private fun getAngle(xTouch: Float, yTouch: Float): Double {
        // Position is taken relative to the bitmap centre with y flipped to point up. atan2 gives
        // -180..180, and adding 360 then taking mod 360 maps it into 0..360, so -90 becomes 270.
        // The result is only logged.
        val x = xTouch - mColorWheelBitmap!!.width / 2.0
        val y = mColorWheelBitmap!!.height.toDouble() - yTouch - mColorWheelBitmap!!.height / 2.0
        val angle = Math.toDegrees(Math.atan2(y, x))
        return (angle + 360) % 360
    }

    /*
     * Reads the color under the picker from the color wheel bitmap and, in CCT mode,
     * derives the colour temperature from the picker's vertical position.
     */
    @Synchronized
    private fun readCurrentSelection() {
        try {
            var extraY = 30
            // Offsets are measured from the diamond's left and top corner, then used as bitmap
            // pixel indices; a negative offset skips both the colour read and the CCT step.
            val x = (mCurrentColorPickerX - (mViewCenterX-getMDiamondRadius())).toInt()
            var y = (mCurrentColorPickerY - (mViewCenterY-getMDiamondRadius())).toInt()

            Log.d("Morgan angle -----> ", getAngle(mCurrentColorPickerX,mCurrentColorPickerY).toString())

            if (mColorWheelBitmap != null && x >= 0 && y >= 0) {
                if (x < mColorWheelBitmap!!.width && y < mColorWheelBitmap!!.height) {
                    val selection = mColorWheelBitmap!!.getPixel(x, y)
                    // As ARGB ints, 0 is fully transparent and -1 is opaque white; for either
                    // value the previous colour is kept.
                    if (selection != 0 && selection != -1) {
                        mCurrentColor = selection
                        Log.d(TAG, "color = " + mCurrentColor)
                    } else {
                        Log.d(TAG, "ignoring selected invalid (#0) color, color = " + mCurrentColor)
                    }
                }

                // The temperature is computed even when the offsets fall past the bitmap's width
                // or height.
                if (controlType == ControlType.CCT) {
                    // y is shifted up by 30 px and divided by the square size minus 100; integer
                    // division gives a whole percent.
                    y -= extraY
                    val height = mColorPickerSquareSize - 100
                    // height = 0 -> min
                    // height = max -> max

                    var percent = y * 100 / height
                    // Two linear pieces: below 60 percent it rises 58.3 K per percent from 1000,
                    // and from 60 upward 187.5 K per percent from 4500, reaching 12000 at 100.
                    // Example with square size 594: y 300 becomes 270, and 27000 / 494 = 54 gives
                    // 4148; y 400 gives 74 percent and 7125.
                    if (percent < 60) {
                        mCurrentCCT = (1000 + percent * 58.3).toInt()
                    } else{
                        mCurrentCCT = (4500 + (percent - 60) * 187.5).toInt()
                    }
                    // Clamped to the configured range; when min is above max, the later max check
                    // wins.
                    if(mCurrentCCT < minCCT)mCurrentCCT = minCCT
                    if(mCurrentCCT > maxCCT)mCurrentCCT = maxCCT
                }
            }
        } catch (e: Exception) {
            // Any exception is logged, and the fields keep whatever was set before it.
            Log.e(TAG, "ReadCurrentSelectionFailed", e)
        }

    }

    private fun getCurrentIndicatorPosition(radius: Float, angleInRad: Double): FloatArray {
        val currentPointerXYPosition = FloatArray(2)
        // Point at the given radius and angle from the centre. y is subtracted because screen y
        // grows downward, matching the flipped atan2 in getMovementAngleFromCentreInRad; angle
        // PI/2 gives (centreX, centreY - radius).
        currentPointerXYPosition[0] = (mViewCenterX.toDouble() + radius.toDouble() * Math.cos(angleInRad)).toFloat()
        currentPointerXYPosition[1] = (mViewCenterY.toDouble() - radius.toDouble() * Math.sin(angleInRad)).toFloat()
        return currentPointerXYPosition
    }

    private fun getMovementAngleFromCentreInRad(x: Float, y: Float): Double {
        // Angle in radians, counterclockwise from the positive x axis, in -PI..PI.
        return Math.atan2((mViewCenterY - y).toDouble(), (x - mViewCenterX).toDouble())
    }

    private fun convertDipToPixels(dips: Float): Float {
        // For example, 2 dp at density 3 is 6 px.
        val density = resources.displayMetrics.density
        return dips * density
    }

    /**
     * Colour-mode callbacks; saturation is in 0..100.
     */
    interface OnColorChangeListener {
        fun onColorSelected(color: Int, saturation: Int)

        fun onTouchStart()

        fun onTouchEnd()

        fun onColorMoved(color: Int, saturation: Int)
    }

    /**
     * Temperature-mode callbacks; the value lies within the range set by setCCTRange.
     */
    interface OnCCTChangeListener {
        fun onCCTSelected(cct: Int)

        fun onCCTMoved(cct: Int)

        fun onTouchStart()

        fun onTouchEnd()
    }

    /*
     * Listener notified of new color selections.
     */
    fun setOnColorChangeListener(listener: OnColorChangeListener) {
        // Only one colour listener is kept; setting a new one replaces the old.
        mOnColorChangeListener = listener
    }

    /*
     * Listener notified of new cct selections.
     */
    fun setOnCCTChangeListener(listener: OnCCTChangeListener) {
        mOnCCTChangeListener = listener
    }

    fun setControlType(mode: ControlType) {
        // Setting the same mode does nothing. A change swaps the palette resource and rebuilds the
        // bitmap immediately.
        if (controlType != mode) {
            controlType = mode
            if (controlType == ControlType.COLOR) {
                colorPaletteImageResID = R.drawable.rgb_picker
            } else if (controlType == ControlType.CCT) {
                colorPaletteImageResID = R.drawable.cct_picker
            }

            makeColorWheelBitmap()
        }

    }

    /**
     * Not validated; readCurrentSelection applies min first, then max.
     */
    fun setCCTRange(min: Int, max: Int) {
        minCCT = min
        maxCCT = max
    }

    /**
     * COLOR uses the RGB palette and reports colour plus saturation; CCT uses the temperature
     * palette and reports a temperature.
     */
    enum class ControlType {
        COLOR,
        CCT
    }

}
