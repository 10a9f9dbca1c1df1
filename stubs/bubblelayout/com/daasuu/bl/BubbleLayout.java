/*
 * Stand-in for the BubbleLayout library (com.daasuu:BubbleLayout), which no registry here serves
 * at any version. Only what ListViewAdapter uses is here.
 */
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A layout drawn as a plain dark bubble, with an arrow on the side setArrowDirection sets. */
public class BubbleLayout extends FrameLayout {
    private static final int ARROW = 16;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrowDirection arrowDirection;

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(Color.rgb(0x33, 0x33, 0x33));
        setPadding(ARROW, 2 * ARROW, ARROW, ARROW);
    }

    public void setArrowDirection(ArrowDirection arrowDirection) {
        this.arrowDirection = arrowDirection;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(new RectF(0, ARROW, getWidth(), getHeight()), ARROW, ARROW, paint);
        if (arrowDirection == ArrowDirection.TOP) {
            Path arrow = new Path();
            arrow.moveTo(ARROW, ARROW);
            arrow.lineTo(2 * ARROW, 0);
            arrow.lineTo(3 * ARROW, ARROW);
            arrow.close();
            canvas.drawPath(arrow, paint);
        }
    }
}
