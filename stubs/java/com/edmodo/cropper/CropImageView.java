// Stand-in for the edmodo Cropper library (com.edmodo.cropper), written from the app's calls.
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView with a crop frame drawn over the picture. The frame starts inset within the
 * view's bounds; dragging near an edge or corner moves those edges, dragging inside moves the
 * whole frame. Coordinates are in the view's own pixels.
 */
public class CropImageView extends ImageView {
    private static final float BORDER_WIDTH_DP = 3f;
    private static final float TOUCH_RADIUS_DP = 24f;
    // Share of the smaller side left free on each side of the starting frame.
    private static final float START_INSET = 0.1f;

    private final RectF frame = new RectF();
    private final Paint borderPaint = new Paint();
    private final Paint dimPaint = new Paint();
    private float borderWidth;
    private float touchRadius;

    // Which edges the current touch moves; all four when the whole frame is dragged.
    private boolean dragLeft, dragTop, dragRight, dragBottom;
    private float lastX, lastY;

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
        touchRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TOUCH_RADIUS_DP,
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!pickEdges(x, y)) {
                    return false;
                }
                lastX = x;
                lastY = y;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveEdges(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragLeft = dragTop = dragRight = dragBottom = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
    }

    /**
     * Chooses the edges a touch at (x, y) moves. Returns false when the touch is neither near
     * the frame nor inside it.
     */
    private boolean pickEdges(float x, float y) {
        boolean withinX = x > frame.left - touchRadius && x < frame.right + touchRadius;
        boolean withinY = y > frame.top - touchRadius && y < frame.bottom + touchRadius;
        if (!withinX || !withinY) {
            return false;
        }
        dragLeft = Math.abs(x - frame.left) <= touchRadius;
        dragRight = !dragLeft && Math.abs(x - frame.right) <= touchRadius;
        dragTop = Math.abs(y - frame.top) <= touchRadius;
        dragBottom = !dragTop && Math.abs(y - frame.bottom) <= touchRadius;
        if (!dragLeft && !dragRight && !dragTop && !dragBottom) {
            if (!frame.contains(x, y)) {
                return false;
            }
            dragLeft = dragTop = dragRight = dragBottom = true;
        }
        return true;
    }

    private void moveEdges(float dx, float dy) {
        float minSize = touchRadius * 2;
        if (dragLeft && dragRight && dragTop && dragBottom) {
            // The whole frame moves, kept inside the view.
            dx = Math.max(-frame.left, Math.min(dx, getWidth() - frame.right));
            dy = Math.max(-frame.top, Math.min(dy, getHeight() - frame.bottom));
            frame.offset(dx, dy);
            return;
        }
        if (dragLeft) {
            frame.left = Math.max(0, Math.min(frame.left + dx, frame.right - minSize));
        }
        if (dragRight) {
            frame.right = Math.min(getWidth(), Math.max(frame.right + dx, frame.left + minSize));
        }
        if (dragTop) {
            frame.top = Math.max(0, Math.min(frame.top + dy, frame.bottom - minSize));
        }
        if (dragBottom) {
            frame.bottom = Math.min(getHeight(), Math.max(frame.bottom + dy, frame.top + minSize));
        }
    }
}
