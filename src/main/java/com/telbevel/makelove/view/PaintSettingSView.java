/*
 * Previews a brush. setBrushWidth stores a width and requests a redraw, and onDraw fills a black
 * circle of that diameter centred in the view. All three constructors call init(), so the paint is
 * set up however the view is created.
 */
package com.telbevel.makelove.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 画笔粗细预览：在中心画一个直径等于画笔宽度的实心圆。
 */
public class PaintSettingSView extends View {
    private Paint paint = new Paint();
    // 画笔宽度（像素），即圆的直径
    private int brushWidth = 1;

    public PaintSettingSView(Context context) {
        super(context);
        init();
    }

    public PaintSettingSView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaintSettingSView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
    }

    public void setBrushWidth(int brushWidth) {
        // Skips invalidate() when the width is unchanged, so repeated calls with the same value
        // cause no redraw.
        if (this.brushWidth != brushWidth) {
            this.brushWidth = brushWidth;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is half the width: a width of 10 gives a 5-pixel radius, and the default of 1
        // draws a dot one pixel across.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, brushWidth / 2f, paint);
    }
}
