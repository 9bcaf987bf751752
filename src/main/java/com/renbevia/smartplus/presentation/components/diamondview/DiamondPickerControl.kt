/*
 * Renders a diamond-shaped colour or colour-temperature picker over a scaled palette bitmap and
 * turns touches into listener callbacks. Layout sizes derive from getMDiamondRadius. onDraw fixes
 * the view centre and the four diamond corners once, and touch handling depends on those corners,
 * so no press is accepted before the first draw. Each accepted touch runs the same chain:
 * setPickerPosition clamps the point into the diamond, setColorPickerAngleFromCentre and
 * calculateSaturation measure angle and distance, readCurrentSelection samples the bitmap pixel
 * and derives a CCT, and the notify methods report to the listener matching controlType.
 */
package com.renbevia.smartplus.presentation.components.diamondview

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
import com.renbevia.smartplus.customview.diamond.RectangleBounds
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Color / CCT picker drawn as a diamond.
 * Touches inside the diamond pick a color from the palette bitmap.
 */
class DiamondPickerControl : TextView, View.OnTouchListener {
    /**
     * COLOR reports a palette pixel and saturation through OnColorChangeListener; CCT reports a
     * temperature through OnCCTChangeListener.
     */
    enum class ControlType {
        COLOR, CCT
    }

    /**
     * Start and end fire on every accepted gesture whatever the control type; the moved and
     * selected callbacks fire only while controlType is COLOR.
     */
    interface OnColorChangeListener {
        fun onTouchStart()
        fun onTouchEnd()
        fun onColorMoved(color: Int, saturation: Int)
        fun onColorSelected(color: Int, saturation: Int)
    }

    /**
     * Start and end fire on every accepted gesture whatever the control type; the moved and
     * selected callbacks fire only while controlType is CCT.
     */
    interface OnCCTChangeListener {
        fun onTouchStart()
        fun onTouchEnd()
        fun onCCTMoved(cct: Int)
        fun onCCTSelected(cct: Int)
    }

    private val TAG = "ColorPicker"
    /**
     * Set on the first touch event and never cleared, so the picker circle stays drawn from then
     * on.
     */
    private var touchStarted = false
    /**
     * Decided on ACTION_DOWN by whether the press lands inside the diamond; later move and up
     * events are handled only while it is true.
     */
    private var acceptThisTouch = false
    /**
     * Time of the last processed move, zero until the first move so that one is never throttled;
     * moves arriving within touchInterval of it are dropped.
     */
    private var lastDetectedTouchTimestamp: Long = 0
    private val touchInterval = 20 //in Millis

    private var controlType = ControlType.COLOR
    private var colorPaletteImageResID = R.drawable.rgb_picker
    /**
     * Clamp bounds for the derived CCT, replaceable through setCCTRange.
     */
    private var minCCT: Int = 1800
    private var maxCCT: Int = 8000
    /**
     * Diamond corners, null until calculateViewCentre runs in the first onDraw, and truncated to
     * whole pixels.
     */
    private var leftPoint: Point? = null
    private var topPoint: Point? = null
    private var rightPoint: Point? = null
    private var bottomPoint: Point? = null
    private val boundsCheck: RectangleBounds = RectangleBounds()
    private val lineIntersection: LineIntersection = LineIntersection()

    private val typedValue = TypedValue()
    val value: Unit

    init {
        value = resources.getValue(R.dimen.diamond_density_size, this.typedValue, true)
    }

    /**
     * Kotlin runs property initialisers and the init block before this body, so
     * mPerimeterThickness is assigned here before init() builds the perimeter paint from it. At
     * density 3, 26.25 dp gives a 78.75 px picker radius and 2 dp a 6 px border.
     */
    constructor(context: Context) : super(context) {
        mColorPickerRadius = convertDipToPixels(26.25f)
        mPerimeterThickness = convertDipToPixels(2f)
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mColorPickerRadius = convertDipToPixels(26.25f)
        mPerimeterThickness = convertDipToPixels(2f)
        init()
    }

    /**
     * -1 marks the centre as not yet computed; onDetachedFromWindow resets both to -1 so the next
     * draw recomputes them from the measured size.
     */
    private var mViewCenterX = -1f
    private var mViewCenterY = -1f
    private var mColorWheelBitmap: Bitmap? = null
    /**
     * Computed by makeColorWheelBitmap only while it is not positive and never reset, so later
     * bitmap rebuilds keep the first size.
     */
    private var mColorPickerSquareSize = -1
    private val mColorPickerRadius: Float
    private var mColorPickerRectF: RectF? = null
    private var mColorPickerCirclePaint: Paint? = null
    private var mCurrentColor = 0
    private var mCurrentCCT = 0
    private var mCurrentColorAngleInDegrees = Math.PI / 4
    private var mCurrentColorPickerX = 0f
    private var mCurrentColorPickerY = 0f
    private val RECTF_DELTA = 40
    private var mColorPickerBackgroundRectF: RectF? = null
    private var mPerimeterPaint: Paint? = null
    private var mPerimeterThickness: Float
    private var mPerimeterColor = Color.WHITE
    /**
     * Ranges from 0 to 100 once calculateSaturation has run.
     */
    private var mSaturationPercent = 0.0

    /**
     * Half the screen width, halved with integer division, times a factor picked from the screen
     * size class: 0.45 for normal-size xxhdpi screens, 0.6 for large and bigger, 0.55 otherwise.
     * For a 1080 px wide normal xxhdpi screen this is 540 * 0.45 = 243 px. The width comes from
     * the Activity window, so the view's context must be an Activity or the cast throws.
     */
    private fun getMDiamondRadius() :Float{
        val screenLayout: Int = resources.configuration.screenLayout
        val size = screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        val displayMetrics = DisplayMetrics()
        val activity: Activity = context as Activity
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)

        return if (size == Configuration.SCREENLAYOUT_SIZE_NORMAL && resources.displayMetrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
            ((displayMetrics.widthPixels / 2) * 0.45).toFloat()
        } else if (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            ((displayMetrics.widthPixels / 2) * 0.6).toFloat()
        } else {
            ((displayMetrics.widthPixels / 2) * 0.55).toFloat()
        }
    }

    /**
     * Diamond radius minus twice the border: a 243 px radius and a 6 px border give 231 px. Used
     * as the base of the palette size and as the circle limit for moves.
     */
    private fun getColorWheelRadius(): Float {
        return getMDiamondRadius() - mPerimeterThickness - mPerimeterThickness
    }
    private fun init() {
        if (!isInEditMode) {
            setOnTouchListener(this)
            setPerimeterPaintProperties(mPerimeterColor, mPerimeterThickness)
        }
    }

    /**
     * The colour is refreshed on each draw so the filled circle follows mCurrentColor.
     */
    private fun setColorPickerCirclePaintProperties() {
        if (mColorPickerCirclePaint == null) {
            mColorPickerCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        }
        mColorPickerCirclePaint?.color = mCurrentColor
    }

    private fun setColorPickerRectF(x: Float, y: Float) {
        if (mColorPickerRectF == null) {
            mColorPickerRectF = RectF()
        }
        mColorPickerRectF?.set(
            x - RECTF_DELTA,
            y - RECTF_DELTA,
            x + RECTF_DELTA,
            y + RECTF_DELTA
        )
    }

    /**
     * A square of side twice the diamond radius around the centre; onDrawColorPickerBackground
     * reads only its centre.
     */
    private fun setColorPickerBackgroundRectF() {
        if (mColorPickerBackgroundRectF == null) {
            mColorPickerBackgroundRectF = RectF()
        }
        mColorPickerBackgroundRectF?.set(
            mViewCenterX - getMDiamondRadius(),
            mViewCenterY - getMDiamondRadius(),
            mViewCenterX + getMDiamondRadius(),
            mViewCenterY + getMDiamondRadius()
        )
    }

    /**
     * Only the stroke width follows borderWidth; the paint colour is always white, and strokeColor
     * just updates mPerimeterColor.
     */
    private fun setPerimeterPaintProperties(strokeColor: Int, borderWidth: Float) {
        if (mPerimeterPaint == null) {
            mPerimeterPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        }
        mPerimeterColor = strokeColor
        mPerimeterThickness = borderWidth
        mPerimeterPaint!!.style = Paint.Style.STROKE
        mPerimeterPaint!!.strokeWidth = mPerimeterThickness
        mPerimeterPaint!!.color = Color.WHITE

    }

    /**
     * A filled circle in the current colour, then a white ring of the same radius on top, so the
     * outline shows whatever colour is picked.
     */
    private fun onDrawColorPickerCircle(canvas: Canvas) {
        setColorPickerCirclePaintProperties()
        canvas.drawCircle(
            mCurrentColorPickerX,
            mCurrentColorPickerY,
            mColorPickerRadius,
            mColorPickerCirclePaint!!
        )
        setColorPickerRectF(mCurrentColorPickerX, mCurrentColorPickerY)
        canvas.drawCircle(
            mCurrentColorPickerX,
            mCurrentColorPickerY,
            mColorPickerRadius,
            mPerimeterPaint!!
        )
    }

    /**
     * Draws the palette bitmap and, once a touch has started, the picker circle.
     *
     * @param canvas
     */
    private fun onDrawActivatedColorPicker(canvas: Canvas) {
        // The background rectangle must be refreshed before drawing the bitmap, because the bitmap
        // is positioned from its centre.
        setColorPickerBackgroundRectF()
        onDrawColorPickerBackground(canvas)
        if (touchStarted) {
            onDrawColorPickerCircle(canvas)
        }
    }

    /**
     * Recycles any previous bitmap before replacing it. With a 231 px wheel radius and a 6 px
     * border the side is ceil(462) + 24 = 486 px, and the palette resource is scaled to that
     * square whatever its own size.
     */
    private fun makeColorWheelBitmap() {
        if (mColorWheelBitmap != null) {
            mColorWheelBitmap!!.recycle()
        }
        mColorWheelBitmap = null
        if (mColorPickerSquareSize <= 0) {
            mColorPickerSquareSize = (Math.ceil((getColorWheelRadius() * 2).toDouble()) + 4 * mPerimeterThickness).toInt()
        }
        val bm = BitmapFactory.decodeResource(resources, colorPaletteImageResID)
        mColorWheelBitmap = Bitmap.createScaledBitmap(
            bm,
            mColorPickerSquareSize,
            mColorPickerSquareSize,
            true
        )
    }

    /**
     * Built lazily on the first draw and again after onDetachedFromWindow discards it. The
     * top-left is the centre minus half the side minus half the border: centre x 540, side 486 and
     * border 6 give 540 - 243 - 3 = 294.
     */
    private fun onDrawColorPickerBackground(canvas: Canvas) {
        if (mColorWheelBitmap == null) {
            makeColorWheelBitmap()
        }
        //draw background
        canvas.drawBitmap(
            mColorWheelBitmap!!,
            mColorPickerBackgroundRectF!!.centerX() - mColorPickerSquareSize / 2 - mPerimeterThickness / 2,
            mColorPickerBackgroundRectF!!.centerY() - mColorPickerSquareSize / 2 - mPerimeterThickness / 2,
            null
        )
    }

    /**
     * Runs only while the centre is unset and takes half the measured size; the corners sit one
     * diamond radius left, above, right and below it. A centre of (540, 343) and a radius of 243
     * put the left corner at (297, 343).
     */
    private fun calculateViewCentre() {
        if (mViewCenterX == -1f || mViewCenterY == -1f) {
            mViewCenterX = measuredWidth / 2.0f
            mViewCenterY = measuredHeight / 2.0f
            leftPoint =
                Point((mViewCenterX - getMDiamondRadius()).toInt(), mViewCenterY.toInt())
            topPoint =
                Point(mViewCenterX.toInt(), (mViewCenterY - getMDiamondRadius()).toInt())
            rightPoint =
                Point((mViewCenterX + getMDiamondRadius()).toInt(), mViewCenterY.toInt())
            bottomPoint =
                Point(mViewCenterX.toInt(), (mViewCenterY + getMDiamondRadius()).toInt())
        }
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Centre and corners must exist before drawing, because the background rectangle and the
        // touch hit test are built from them.
        calculateViewCentre()
        onDrawActivatedColorPicker(canvas)
    }

    /**
     * Measures the ColorPickerView
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        android.util.Log.v("Chart onMeasure w", View.MeasureSpec.toString(widthMeasureSpec))
        android.util.Log.v("Chart onMeasure h", View.MeasureSpec.toString(heightMeasureSpec))

        // Width asks only for the suggested minimum plus padding; the diamond size does not enter
        // it.
        val desiredWidth = (suggestedMinimumWidth + this.paddingLeft
                + this.paddingRight)

        // Height is the diamond diameter plus 200 px of margin: a 243 px radius gives 486 + 200 =
        // 686 px.
        val h =
            ((getMDiamondRadius() * 2).toInt()) + 100 + 100

        setMeasuredDimension(
            measureDimension(desiredWidth, widthMeasureSpec),
            measureDimension(h, heightMeasureSpec)
        )
    }


    /**
     * EXACTLY takes the spec size, AT_MOST caps the desired size at it, and UNSPECIFIED keeps the
     * desired size. A result below the desired size is still returned and only logged.
     */
    private fun measureDimension(desiredSize: Int, measureSpec: Int): Int {
        var fullSize = desiredSize
        val specMode = View.MeasureSpec.getMode(measureSpec)
        val specSize = View.MeasureSpec.getSize(measureSpec)
        if (specMode == View.MeasureSpec.EXACTLY) {
            fullSize = specSize
        } else if (specMode == View.MeasureSpec.AT_MOST) {
            fullSize = Math.min(desiredSize, specSize)
        }
        if (fullSize < desiredSize) {
            Log.e(TAG, "The view is too small, the content might get cut")
        }

        return fullSize
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {

        // Any touch marks the picker as started, even one outside the diamond that is then
        // rejected.
        if (!touchStarted) {
            touchStarted = true
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {

                // Corners are null before the first draw, so every press is rejected until then.
                acceptThisTouch = isPointInsideDiamond(
                    Point(
                        event.x.toInt(),
                        event.y.toInt()
                    )
                )
                // onTouchStart goes out before the first selection callback, and both listeners
                // receive it regardless of controlType.
                if (acceptThisTouch) {
                    mOnColorChangeListener?.onTouchStart()
                    mOnCCTChangeListener?.onTouchStart()
                    setPickerPosition(event.x, event.y)
                    setColorPickerAngleFromCentre()
                    readCurrentSelection()
                    notifyListenerNewColorSelected()
                    invalidate()
                    return true
                }else{
                    // Returning false lets the view's own touch handling take the event; any later
                    // move or release that reaches this listener is ignored because
                    // acceptThisTouch is false.
                    return false
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (acceptThisTouch) {
                    // A move within 20 ms of the last processed one is consumed without updating
                    // anything.
                    if (lastDetectedTouchTimestamp > 0 && System.currentTimeMillis() - lastDetectedTouchTimestamp < touchInterval) {
                        Log.d(
                            TAG,
                            "touch move ignored, was detected within " + touchInterval + " milliseconds from last one"
                        )
                        return true
                    }
                    lastDetectedTouchTimestamp = System.currentTimeMillis()
                    val x = event.x
                    val y = event.y
                    // A move with a zero or negative coordinate skips the update and ends up
                    // returning true below.
                    if (x > 0 && y > 0) {
                        // Inside the circle of getColorWheelRadius the point goes straight to
                        // setPickerPosition; outside, it is first pulled back onto that circle
                        // along the same angle. The circle reaches past the diamond edges (with a
                        // 243 px diamond radius the edge midpoints lie about 172 px out, the
                        // circle 231 px), so setPickerPosition still clamps the result.
                        if (isMovementWithinColorWheel(x, y)) {
                            setPickerPosition(x, y)
                        } else {

                            val colorPickerPosition = getCurrentIndicatorPosition(
                                getColorWheelRadius(),
                                getMovementAngleFromCentreInRad(x, y)
                            )
                            setPickerPosition(
                                colorPickerPosition[0],
                                colorPickerPosition[1]
                            )
                        }
                        // invalidate only schedules a redraw, which runs after this handler
                        // returns and the state below is updated.
                        invalidate()
                        setColorPickerAngleFromCentre()
                        readCurrentSelection()
                        notifyListenerNewColorMoved()
                        return true
                    }
                }
                else{
                    return false
                }
                true
            }

            MotionEvent.ACTION_UP -> {
                if (acceptThisTouch) {
                    // On release, onTouchEnd is sent before the final onColorSelected or
                    // onCCTSelected, so listeners see the end first.
                    mOnColorChangeListener?.onTouchEnd()
                    mOnCCTChangeListener?.onTouchEnd()
                    setPickerPosition(event.x, event.y)
                    setColorPickerAngleFromCentre()
                    readCurrentSelection()
                    notifyListenerNewColorSelected()
                    invalidate()
                    return true
                }
                else{
                    return false
                }

            }
        }
        // Other actions, such as cancel or secondary pointers, land here and are consumed without
        // moving the picker or notifying listeners.
        return true
    }

    /**
     * Returns false while any corner is still null, that is before the first draw; otherwise
     * RectangleBounds decides using the four corners.
     */
    private fun isPointInsideDiamond(point: Point): Boolean {
        if (arrayOf(
                leftPoint,
                topPoint,
                rightPoint,
                bottomPoint
            ).filterNotNull().size == 4
        ) {
            return boundsCheck.isPointInsideRectangle(
                leftPoint!!,
                topPoint!!,
                rightPoint!!,
                bottomPoint!!,
                point
            )
        }
        return false
    }

    /**
     * A point inside the diamond is kept as given, at float precision. Otherwise the quadrant
     * around the centre (screen y grows downward, so smaller y is the upper half) chooses the
     * diamond edge to intersect with the line from the touch to the centre. The picker then moves
     * to that intersection in whole pixels. Points level with the centre use the upper edges.
     */
    private fun setPickerPosition(xPosition: Float, yPosition: Float) {
        val xPos = xPosition.toInt()
        val yPos = yPosition.toInt()
        if (isPointInsideDiamond(Point(xPos, yPos))) {
            this.mCurrentColorPickerX = xPosition
            this.mCurrentColorPickerY = yPosition
        } else {
            var intersection: Point? = null
            val pickerPosition = Point(xPos, yPos)
            val radiusMidPoint = Point(
                mViewCenterX.toInt(),
                mViewCenterY.toInt()
            )
            if (xPosition <= mViewCenterX && yPosition <= mViewCenterY) {
                intersection = lineIntersection.getIntersect(
                    pickerPosition,
                    radiusMidPoint,
                    leftPoint!!,
                    topPoint!!
                )
            } else if (xPosition <= mViewCenterX && yPosition >= mViewCenterY) {
                intersection = lineIntersection.getIntersect(
                    pickerPosition,
                    radiusMidPoint,
                    leftPoint!!,
                    bottomPoint!!
                )
            } else if (xPosition >= mViewCenterX && yPosition > mViewCenterY) {
                intersection = lineIntersection.getIntersect(
                    pickerPosition,
                    radiusMidPoint,
                    rightPoint!!,
                    bottomPoint!!
                )
            } else if (xPosition >= mViewCenterX && yPosition <= mViewCenterY) {
                intersection = lineIntersection.getIntersect(
                    pickerPosition,
                    radiusMidPoint,
                    rightPoint!!,
                    topPoint!!
                )
            }
            mCurrentColorPickerX = intersection!!.x.toFloat()
            mCurrentColorPickerY = intersection.y.toFloat()
        }
    }

    /**
     * Straight-line distance from the centre; the point counts as inside only when it is strictly
     * below the wheel radius.
     */
    private fun isMovementWithinColorWheel(x: Float, y: Float): Boolean {
        val deltaX = Math.abs(mViewCenterX - x)
        val deltaY = Math.abs(mViewCenterY - y)
        val hypotenuse = Math.sqrt((deltaX * deltaX + deltaY * deltaY).toDouble())
        return hypotenuse < getColorWheelRadius()
    }

    /**
     * Sets ColorPicker angle from view centre, taking into account the X axis.
     */
    @Synchronized
    private fun setColorPickerAngleFromCentre() {
        /* Line from ColorPickerView centre to the left corner of the diamond */
        val line1 = Line(
            mViewCenterX.toDouble(),
            mViewCenterY.toDouble(),
            leftPoint!!.x.toDouble(),
            leftPoint!!.y.toDouble()
        )
        /* Line from ColorPickerView centre to ColorPicker location */
        val line2 = Line(
            mViewCenterX.toDouble(),
            mViewCenterY.toDouble(),
            mCurrentColorPickerX.toDouble(),
            mCurrentColorPickerY.toDouble()
        )
        // The angle between the centre-to-left-corner line and the centre-to-picker line is stored
        // for calculateSaturation, which picks a diamond edge from it; the radian value only goes
        // to the log.
        mCurrentColorAngleInDegrees = line1.angleInDegreeWith(line2)
        val radians = line1.angleInRadianWith(line2)
        Log.d(
            TAG,
            "angle = $mCurrentColorAngleInDegrees degrees, $radians radians"
        )
        // Saturation must follow the angle, because it reads mCurrentColorAngleInDegrees.
        calculateSaturation()
    }

    private fun calculateSaturation() {
        val line1 = Line(
            mViewCenterX.toDouble(),
            mViewCenterY.toDouble(),
            mCurrentColorPickerX.toDouble(),
            mCurrentColorPickerY.toDouble()
        )
        // The whole-degree part of the stored angle picks the edge: 0–90 left–top, 91–180
        // right–top, 181–270 right–bottom, and 271–360 or any value outside 0–360 left–bottom.
        // Truncation makes 90.9 count as 90.
        val edgeLine: Line = when (mCurrentColorAngleInDegrees.toInt()) {
            in 0..90 -> {
                Line(
                    leftPoint!!.x.toDouble(),
                    leftPoint!!.y.toDouble(),
                    topPoint!!.x.toDouble(),
                    topPoint!!.y.toDouble()
                )
            }
            in 91..180 -> {
                Line(
                    rightPoint!!.x.toDouble(),
                    rightPoint!!.y.toDouble(),
                    topPoint!!.x.toDouble(),
                    topPoint!!.y.toDouble()
                )
            }
            in 181..270 -> {
                Line(
                    rightPoint!!.x.toDouble(),
                    rightPoint!!.y.toDouble(),
                    bottomPoint!!.x.toDouble(),
                    bottomPoint!!.y.toDouble()
                )
            }
            in 271..360 ->{
                Line(
                    leftPoint!!.x.toDouble(),
                    leftPoint!!.y.toDouble(),
                    bottomPoint!!.x.toDouble(),
                    bottomPoint!!.y.toDouble()
                )
            }else ->{
            Line(
                leftPoint!!.x.toDouble(),
                leftPoint!!.y.toDouble(),
                bottomPoint!!.x.toDouble(),
                bottomPoint!!.y.toDouble()
            )
        }
        }
        // Where the ray from the centre through the picker meets that edge; its distance from the
        // centre is the full reach in this direction.
        val intersectionPoint =
            LineIntersection().getIntersect(
                line1,
                edgeLine
            )
        val maxRadiusLine = Line(
            mViewCenterX.toDouble(),
            mViewCenterY.toDouble(),
            intersectionPoint.x.toDouble(),
            intersectionPoint.y.toDouble()
        )
        // Only 95% of the reach counts, so the outer 5% band already reads 100. For an edge 200 px
        // away the limit is 190 px: a picker 95 px out gives ceil(9500 / 190) = 50, and one 190 px
        // or more out gives 100.
        val maxRadiusLineToEdge: Double = maxRadiusLine.getLength() * 0.95
        // Percentage of saturation from view centre to edge of the diamond.
        mSaturationPercent =
            min(ceil(line1.getLength() * 100 / maxRadiusLineToEdge), 100.0)
        Log.d(TAG, "saturation=$mSaturationPercent")
    }

    /**
     * Resets the centre so the next draw recomputes centre and corners, and releases the bitmap,
     * which the next draw rebuilds at the square size already computed.
     */
    override fun onDetachedFromWindow() {
        mViewCenterX = -1f
        mViewCenterY = -1f
        if (mColorWheelBitmap != null) {
            mColorWheelBitmap!!.recycle()
        }
        mColorWheelBitmap = null
        super.onDetachedFromWindow()
    }

    /**
     * Sends exactly one of the two selected callbacks, chosen by controlType, with saturation
     * rounded to a whole percent; the other listener gets nothing.
     */
    @Synchronized
    private fun notifyListenerNewColorSelected() {
        if (controlType == ControlType.COLOR) {
            mOnColorChangeListener?.onColorSelected(mCurrentColor, mSaturationPercent.roundToInt())
        } else if (controlType == ControlType.CCT) {
            mOnCCTChangeListener?.onCCTSelected(mCurrentCCT)
        }
    }

    /**
     * Same routing as notifyListenerNewColorSelected, for intermediate moves.
     */
    private fun notifyListenerNewColorMoved() {
        if (controlType == ControlType.COLOR) {
            mOnColorChangeListener?.onColorMoved(mCurrentColor, mSaturationPercent.roundToInt())
        } else if (controlType == ControlType.CCT) {
            mOnCCTChangeListener?.onCCTMoved(mCurrentCCT)
        }
    }

    // Calculate Angle
    private fun getAngle(xTouch: Float, yTouch: Float): Double {
        // Takes the bitmap centre as origin with y flipped upward, applies atan2 and shifts the
        // result into 0–360 degrees, so -90 becomes 270. Its only caller logs the value. It throws
        // if the bitmap is null, which readCurrentSelection catches.
        val height = mColorWheelBitmap?.height
        val x = xTouch - (mColorWheelBitmap?.width?.div(2.0)!!)
        val y = height!! - yTouch - (height / 2.0)
        val angle = Math.atan2(y, x)
        val degrees = Math.toDegrees(angle)
        // offset
        return (degrees + 360) % 360
    }

    /**
     * Converts the picker position to bitmap coordinates by subtracting the top-left of the
     * diamond's bounding square, the centre minus the diamond radius on each axis. A pixel is read
     * only when both coordinates fall inside the bitmap; otherwise the previous colour stays. Any
     * exception stops the update and is logged.
     */
    @Synchronized
    private fun readCurrentSelection() {
        try {
            val xPos = (mCurrentColorPickerX - (mViewCenterX - getMDiamondRadius())).toInt()
            var yPos = (mCurrentColorPickerY - (mViewCenterY - getMDiamondRadius())).toInt()
            Log.d("Robin angle -----> ", getAngle(mCurrentColorPickerX,mCurrentColorPickerY).toString())
            if ((mColorWheelBitmap != null) && (xPos >= 0) && (yPos >= 0)) {
                if (xPos < mColorWheelBitmap!!.width) {
                    if (yPos < mColorWheelBitmap!!.height) {
                       val pixel =
                            mColorWheelBitmap?.getPixel(
                                xPos,
                                yPos
                            )
                        if ((pixel != 0) && (pixel != -1)) {
                            // transparent (0) and white (-1) pixels are ignored
                            mCurrentColor = pixel!!
                            Log.d(
                                TAG,
                                "color = $mCurrentColor"
                            )
                        } else {
                            Log.d(
                                TAG,
                                "ignoring selected invalid (#0) color, color = $mCurrentColor"
                            )
                        }

                    }
                }

                // The CCT is computed even when the pixel lookup was skipped, as long as both
                // coordinates are non-negative and a bitmap exists.
                if (controlType == ControlType.CCT) {
                    yPos -= 30
                    // The position, shifted up by 30 px, is scaled against the square size minus
                    // 100 in integer arithmetic. Below 60% the CCT rises 58.3 per percent from
                    // 1000; from 60% it rises 187.5 per percent from 4500. With a 486 px square,
                    // yPos 223 becomes 193, and 19300 / 386 = 50% gives 1000 + 2915 = 3915. 80%
                    // gives 8250, clamped to maxCCT 8000; 0% gives 1000, raised to minCCT 1800.
                    val cctPercentage =
                        (yPos * 100 / (mColorPickerSquareSize - 100))
                    mCurrentCCT =
                        if (cctPercentage < 60) (1000 + (cctPercentage * 58.3)).toInt() else (4500 + (cctPercentage - 60) * 187.5).toInt()
                    if (mCurrentCCT < minCCT) mCurrentCCT = minCCT
                    if (mCurrentCCT > maxCCT) mCurrentCCT = maxCCT
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "ReadCurrentSelectionFailed", e)
        }
    }

    /**
     * Polar-to-screen conversion; the sine is subtracted because screen y grows downward. Angle
     * π/2 and radius 231 give (centre x, centre y − 231), straight above the centre.
     */
    private fun getCurrentIndicatorPosition(orbitRadius: Float, angleInRad: Double): FloatArray {
        val colorPickerX = mViewCenterX + orbitRadius * Math.cos(angleInRad)
        val colorPickerY = mViewCenterY - orbitRadius * Math.sin(angleInRad)
        return floatArrayOf(colorPickerX.toFloat(), colorPickerY.toFloat())
    }


    /**
     * Inverse of getCurrentIndicatorPosition: y is flipped so angles run counterclockwise, giving
     * π/2 for a point straight above and values from −π to π from atan2.
     */
    private fun getMovementAngleFromCentreInRad(x: Float, y: Float): Double {
        val opposite = mViewCenterY - y
        val adjacent = x - mViewCenterX
        return atan2(opposite.toDouble(), adjacent.toDouble())
    }

    /**
     * Multiplies by the display density scale: 2 dp at density 3 gives 6 px.
     */
    private fun convertDipToPixels(dipValue: Float): Float {
        val r = resources
        val px = dipValue * r.displayMetrics.density
        return px
    }

    /**
     * Both listeners can be set at once; start and end reach both, the selection callbacks only
     * the one matching controlType.
     */
    private var mOnColorChangeListener: OnColorChangeListener? = null
    private var mOnCCTChangeListener: OnCCTChangeListener? = null

    /**
     * Sets ColorPickerChangedListener to this ColorPickerView in order to notify
     * on ColorPicker color change.
     *
     * @param listener
     */
    fun setOnColorChangeListener(listener: OnColorChangeListener) {
        mOnColorChangeListener = listener
    }

    fun setOnCCTChangeListener(listener: OnCCTChangeListener) {
        mOnCCTChangeListener = listener
    }

    /**
     * Switching swaps the palette resource and rebuilds the bitmap immediately at the existing
     * square size. It does not call invalidate, so the new palette shows on the next redraw.
     * Setting the current mode again does nothing.
     */
    fun setControlType(mode: ControlType) {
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
     * Stored as given and applied only at the next readCurrentSelection in CCT mode; the current
     * CCT is not re-clamped.
     */
    fun setCCTRange(min: Int, max: Int) {
        minCCT = min
        maxCCT = max
    }
}
