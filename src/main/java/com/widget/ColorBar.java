/*
 * Custom view that draws a horizontal bar split into equal slots, each filled olive green when its
 * value is COLOR_NONE and red for any other value. Callers pass slot values to updateBars, which
 * swaps in the array and requests a redraw. onDraw then creates the two paints on first use and
 * draws one full-height rectangle per slot.
 */
package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ColorBar extends View {

    public final static int COLOR_NONE = -1;
    public final static int COLOR_OCCUPIED = 1;

    /**
     * Starts as four free slots; the array length alone decides how many segments are drawn.
     */
    int[] slots = new int[]{COLOR_NONE, COLOR_NONE, COLOR_NONE, COLOR_NONE};
    Paint freePaint, occupiedPaint;


    public ColorBar(Context context) {
        super(context);
    }

    public ColorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorBar(Context context, AttributeSet attrs,
                    int defStyle) {
        super(context, attrs, defStyle);
    }


    public void updateBars(int[] colors) {
        // The caller's array is stored, not copied, so later edits to it appear on the next
        // redraw.
        slots = colors;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Both paints are built together on the first draw and reused afterwards.
        if (freePaint == null) {
            freePaint = new Paint();
            freePaint.setColor(Color.parseColor("#6B8E23"));
            freePaint.setStyle(Paint.Style.FILL);

            occupiedPaint = new Paint();
            occupiedPaint.setColor(Color.RED);
            occupiedPaint.setStyle(Paint.Style.FILL);
        }
        int width = canvas.getWidth() / slots.length;

        // Free slots are drawn green, all others red; the last slot takes the remaining width.
        for (int i = 1; i <= slots.length; i++) {
            int start = (i - 1) * width;
            int end = i * width;
            // For example, a 403-pixel canvas with 4 slots gives width 100, so the last slot spans
            // 300 to 403.
            if (i == slots.length) {
                end = canvas.getWidth();
            }
            if(slots[i-1] == COLOR_NONE){
                canvas.drawRect(start, 0, end, canvas.getHeight(), freePaint);
            }else{
                canvas.drawRect(start, 0, end, canvas.getHeight(), occupiedPaint);
            }

        }


        super.onDraw(canvas);
    }

}
