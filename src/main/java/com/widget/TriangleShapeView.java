/*
 * Custom view that fills a right triangle with the app background colour, covering the top-left
 * half of its bounds. Every constructor reads that colour from resources, replacing the white
 * default. Each onDraw builds a closed path through the top-left, top-right and bottom-left
 * corners and fills it, leaving the lower-right half unpainted.
 */
package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.beldetec.app.R;

public class TriangleShapeView extends View {

    int color = Color.WHITE;

    public TriangleShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = context.getResources().getColor(R.color.app_bg);
    }

    public TriangleShapeView(Context context) {
        super(context);
        color = context.getResources().getColor(R.color.app_bg);
    }

    public TriangleShapeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        color = context.getResources().getColor(R.color.app_bg);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width and height are read on every draw, so the triangle follows size changes.
        int w = getWidth();
        // Triangle spanning the top edge and the left edge of the view.
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        // The diagonal runs from the top-right corner to the bottom-left corner.
        path.lineTo(0, getHeight());
        path.lineTo(0, 0);
        path.close();

        Paint p = new Paint();
        // Anti-aliasing smooths the slanted diagonal edge.
        p.setAntiAlias(true);
        p.setColor(color);
        canvas.drawPath(path, p);
    }
}
