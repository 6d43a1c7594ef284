package com.obvato;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of numbered step circles joined by lines, with a label under each. Steps before the current
 * one are drawn done (filled), the current one outlined in the accent colour, later ones grey.
 * The current step runs from 0 to the step count, which marks every step done.
 */
public class StepperIndicator extends View {

    /**
     * Used for done steps, for the current step, and for the line leading into each of them.
     */
    private static final int DONE_COLOR = 0xffff6400;
    private static final int TODO_COLOR = 0xffbbbbbb;

    /**
     * Two steps until setStepCount is called.
     */
    private int stepCount = 2;
    private int currentStep;
    private CharSequence[] labels;

    private float density;
    private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StepperIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        circlePaint.setStrokeWidth(2 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLabels(CharSequence[] labels) {
        this.labels = labels;
        invalidate();
    }

    /**
     * Sets the number of steps and goes back to the first one.
     */
    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
        // A step index from the old count could be past the new one, so the position goes back to
        // the start.
        currentStep = 0;
        invalidate();
    }

    public int getStepCount() {
        return stepCount;
    }

    /**
     * Not clamped: a value at or past stepCount draws every step filled, and a negative one draws
     * all grey.
     */
    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
        invalidate();
    }

    public int getCurrentStep() {
        return currentStep;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Circle, gap and one line of label text, with padding.
        int height = (int) (56 * density) + getPaddingTop() + getPaddingBottom();
        // Height is fixed at 56dp plus padding, limited by an AT_MOST spec; width takes what the
        // parent offers.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Zero or negative counts draw nothing, which also keeps the division in cellWidth from
        // being by zero.
        if (stepCount <= 0) {
            return;
        }
        float radius = 12 * density;
        // Each step gets an equal cell: 300px inner width and 3 steps give 100px cells centred at
        // 50, 150 and 250.
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) stepCount;
        // Moved down by the stroke width as well, so the top of an outlined circle is not clipped.
        float cy = getPaddingTop() + radius + circlePaint.getStrokeWidth();
        for (int i = 0; i < stepCount; i++) {
            float cx = getPaddingLeft() + cellWidth * (i + 0.5f);
            int color = i <= currentStep ? DONE_COLOR : TODO_COLOR;
            if (i > 0) {
                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setColor(color);
                // Runs from the right edge of the previous circle to the left edge of this one.
                canvas.drawLine(cx - cellWidth + radius, cy, cx - radius, cy, circlePaint);
            }
            circlePaint.setColor(color);
            circlePaint.setStyle(i < currentStep ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(cx, cy, radius, circlePaint);

            textPaint.setTextSize(12 * density);
            textPaint.setColor(i < currentStep ? 0xffffffff : color);
            // ascent is negative, so subtracting half of ascent plus descent centres the digit on
            // cy; digits on filled circles are white.
            canvas.drawText(String.valueOf(i + 1), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            // With fewer labels than steps, the later steps have no label.
            if (labels != null && i < labels.length) {
                textPaint.setColor(i <= currentStep ? 0xff333333 : TODO_COLOR);
                canvas.drawText(labels[i].toString(), cx, cy + radius + 20 * density, textPaint);
            }
        }
    }
}
