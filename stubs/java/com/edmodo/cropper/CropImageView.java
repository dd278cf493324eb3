// Stand-in for the edmodo Cropper library (com.edmodo.cropper), written from the app's calls.
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An ImageView with a crop frame drawn over the picture, inset within the view's bounds.
 * Coordinates are in the view's own pixels.
 */
public class CropImageView extends ImageView {
    private static final float BORDER_WIDTH_DP = 3f;
    // Share of the smaller side left free on each side of the starting frame.
    private static final float START_INSET = 0.1f;

    private final RectF frame = new RectF();
    private final Paint borderPaint = new Paint();
    private final Paint dimPaint = new Paint();
    private float borderWidth;

    public CropImageView(Context context) {
        super(context);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BORDER_WIDTH_DP,
                getResources().getDisplayMetrics());
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(Color.WHITE);
        dimPaint.setStyle(Paint.Style.FILL);
        dimPaint.setColor(Color.argb(128, 0, 0, 0));
    }

    /**
     * Returns the frame's left, top, right and bottom, in that order.
     */
    public float[] getEdgeArray() {
        return new float[]{frame.left, frame.top, frame.right, frame.bottom};
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float inset = Math.min(w, h) * START_INSET;
        frame.set(inset, inset, w - inset, h - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Dims everything outside the frame, then draws the border inside the frame's edges.
        canvas.drawRect(0, 0, w, frame.top, dimPaint);
        canvas.drawRect(0, frame.bottom, w, h, dimPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, dimPaint);
        float half = borderWidth / 2;
        canvas.drawRect(frame.left + half, frame.top + half, frame.right - half, frame.bottom - half,
                borderPaint);
    }
}
