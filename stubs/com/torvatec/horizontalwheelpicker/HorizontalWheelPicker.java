package com.torvatec.horizontalwheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Small working replacement for the maker's HorizontalWheelPicker view library (not served here).
 * A row of marks (mark i stands for startingValue + i, i = 0 .. marksCount - 1; every majorMarks-th mark is long)
 * that the user turns by dragging sideways (dragging to the left turns it up). The centre line points at the value;
 * while it is dragged the handler gets that value: starting value plus the marks dragged past, as a double.
 */
public class HorizontalWheelPicker extends View {

    private static final float MARK_SPACING_DP = 20;

    public interface RotationChangedHandler {
        void onRotationChanged(HorizontalWheelPicker picker, double value);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float markSpacing;
    private int marksCount = 100; // a wheel whose caller sets no count (the set timer sheet) still turns
    private int majorMarks;
    private double startingValue;
    private double rotation;
    private float lastX;
    private RotationChangedHandler onRotationChanged;

    public HorizontalWheelPicker(Context context) {
        this(context, null);
    }

    public HorizontalWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        markSpacing = MARK_SPACING_DP * density;
        paint.setStrokeWidth(2 * density);
    }

    public void setMarksCount(int marksCount) {
        this.marksCount = marksCount;
        invalidate();
    }

    public void setMajorMarks(int majorMarks) {
        this.majorMarks = majorMarks;
        invalidate();
    }

    public void setStartingValue(double startingValue) {
        this.startingValue = startingValue;
    }

    public void setOnRotationChanged(RotationChangedHandler onRotationChanged) {
        this.onRotationChanged = onRotationChanged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            double turned = Math.max(0, Math.min(marksCount - 1, rotation + (lastX - event.getX()) / markSpacing));
            lastX = event.getX();
            if (turned != rotation) {
                rotation = turned;
                invalidate();
                if (onRotationChanged != null) {
                    onRotationChanged.onRotationChanged(this, startingValue + rotation);
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float height = getHeight();
        for (int i = 0; i < marksCount; i++) {
            float x = centerX + (float) ((i - rotation) * markSpacing);
            float top = majorMarks > 0 && i % majorMarks == 0 ? height / 4 : height * 3 / 8;
            canvas.drawLine(x, top, x, height - top, paint);
        }
        canvas.drawLine(centerX, 0, centerX, height, paint);
    }
}
