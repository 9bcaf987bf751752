/*
 * Keeps one progress value clamped to 0..100, draws it as an arc over a full ring, and sets it
 * from the touch angle around the view's centre. setProgress only stores the value and redraws.
 * Listener callbacks come only from touches: onStartTrackingTouch on down, onProgressChanged with
 * fromUser and byGesture true on down and on each move, and onStopTrackingTouch with the final
 * value on up or cancel.
 */
package com.renbevia.smartplus.presentation.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.renbevia.smartplus.R;

/**
 * Circular brightness seek bar, 0..100 %: a grey ring with the progress arc from the top, clockwise.
 */
public class CustomSeekBar extends View {

    public interface OnCircularSeekBarChangeListener {
        /**
         * @param fromUser  the change comes from a touch
         * @param byGesture the change comes from a drag on the ring and is to be applied at once
         */
        void onProgressChanged(CustomSeekBar seekBar, int progress, boolean fromUser, boolean byGesture);

        void onStartTrackingTouch(CustomSeekBar seekBar);

        void onStopTrackingTouch(CustomSeekBar seekBar, int progress);
    }

    /**
     * Top of the range, which a full turn maps to.
     */
    private static final int MAX = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int progress = 0;
    private OnCircularSeekBarChangeListener listener;

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both strokes are 12 dp, scaled to pixels by the screen density.
        float stroke = 12 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.orange));
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamps input that is out of range, e.g. 150 becomes 100 and -5 becomes 0; no listener is
        // called from here.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the arc by half the stroke so the stroke, which is centred on the path, is not
        // clipped at the view's edges.
        float half = ringPaint.getStrokeWidth() / 2;
        arcRect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(arcRect, 0, 360, false, ringPaint);
        // Canvas angles run clockwise from the right, so -90 starts at the top. Float math keeps
        // fractions, e.g. progress 25 sweeps 90 degrees and progress 1 sweeps 3.6.
        canvas.drawArc(arcRect, -90, 360f * progress / MAX, false, progressPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar takes no touches and leaves them to its parents.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps parents from taking over the drag; this is released again on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                // Updating on down lets a single tap set the value at the touched point.
                updateFromTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateFromTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) listener.onStopTrackingTouch(this, progress);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void updateFromTouch(MotionEvent event) {
        double dx = event.getX() - getWidth() / 2.0;
        double dy = event.getY() - getHeight() / 2.0;
        // angle clockwise from the top, 0..360
        double angle = Math.toDegrees(Math.atan2(dx, -dy));
        // atan2 returns -180..180, so points left of centre come out negative and are shifted up,
        // e.g. a touch straight left gives -90, then 270.
        if (angle < 0) angle += 360;
        // Example: straight right is 90 degrees, giving 25; straight down is 180, giving 50; 359
        // degrees rounds to 100.
        setProgress((int) Math.round(angle / 360 * MAX));
        // Reports the value after clamping.
        if (listener != null) listener.onProgressChanged(this, progress, true, true);
    }
}
