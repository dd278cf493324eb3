/*
 * Records finger strokes into an off-screen bitmap and can undo them one at a time. onTouchEvent
 * drives each stroke: ACTION_DOWN starts a new Path and Stroke with a copy of the current paint,
 * ACTION_MOVE extends the path with smoothed curves, and ACTION_UP draws it into canvasBitmap and
 * appends it to history. onDraw shows the bitmap with the unfinished path on top. undo rebuilds
 * the bitmap from scratch by dropping the last stroke and replaying the rest.
 */
package com.telbevel.makelove.tuyaimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TuyaView extends View {
    private int width;
    private int height;
    private Canvas bitmapCanvas;
    private Bitmap canvasBitmap;
    private Paint bitmapPaint;
    private Paint strokePaint;
    /**
     * Path of the stroke being drawn; it is non-null only between ACTION_DOWN and ACTION_UP, which
     * lets onDraw show it before it is committed to the bitmap.
     */
    private Path currentPath;
    /**
     * Each view keeps its own strokes.
     */
    private List<Stroke> history;
    private Stroke currentStroke;

    private float lastX, lastY;

    public TuyaView(Context c, int width, int height) {
        super(c);

        //创建一个指定大小的缓存区
        this.width = width;
        this.height = height;
        // The bitmap starts fully transparent and receives every finished stroke.
        this.canvasBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_4444);
        bitmapCanvas = new Canvas(canvasBitmap);

        //画笔
        bitmapPaint = new Paint(Paint.DITHER_FLAG);

        // 设置绘制
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);//去锯齿
        strokePaint.setStyle(Paint.Style.STROKE);//描边
        strokePaint.setStrokeJoin(Paint.Join.ROUND);//连接处圆角
        strokePaint.setStrokeCap(Paint.Cap.SQUARE);//直角
        // Width 20 applies until setPaintSize is called.
        strokePaint.setStrokeWidth(20);//描边的线条宽度

        // 记录笔画的历史，用于撤销时重绘
        history = new ArrayList<Stroke>();
    }

    /**
     * 重载onDraw方法
     */
    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(canvasBitmap, 0, 0, bitmapPaint);
        if (currentPath != null) {
            canvas.drawPath(currentPath, strokePaint);
        }
    }

    /**
     * 设置画笔尺寸
     *
     * @param size
     */
    public void setPaintSize(int size) {
        // Affects only strokes started afterwards, since earlier strokes keep their own copied
        // paint.
        strokePaint.setStrokeWidth(size);
    }

    private void startStroke(float x, float y) {
        this.currentPath.moveTo(x, y);
        this.lastX = x;
        this.lastY = y;
    }

    private void continueStroke(float x, float y) {
        float dx = Math.abs(x - this.lastX);
        float dy = Math.abs(this.lastY - y);

        // Moves under 4 px on both axes are skipped so that jitter adds no segments. With the last
        // point at (100,100), (102,103) is ignored, while (100,105) adds a curve with control
        // point (100,100) ending at the midpoint (100,102.5).
        if (dx >= 4 || dy >= 4) {
            this.currentPath.quadTo(
                    this.lastX,
                    this.lastY,
                    (this.lastX + x) / 2,
                    (this.lastY + y) / 2
            );
            this.lastX = x;
            this.lastY = y;
        }
    }

    private void endStroke() {
        // Each curve ends at a midpoint, so this closes the gap to the last accepted point.
        this.currentPath.lineTo(this.lastX, this.lastY);
        this.bitmapCanvas.drawPath(this.currentPath, this.strokePaint);
        history.add(currentStroke);
        this.currentPath = null;
    }

    public void undo() {
        // A fresh blank bitmap replaces the old one before the replay, so the removed stroke
        // disappears.
        canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        bitmapCanvas.setBitmap(canvasBitmap);
        if (history != null && history.size() > 0) {
            history.remove(history.size() - 1);
            // Strokes replay oldest first, so later strokes overlap earlier ones as they did
            // originally.
            for (Stroke stroke : history) {
                bitmapCanvas.drawPath(stroke.path, stroke.paint);
            }
            this.invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentStroke = new Stroke();
                currentStroke.path = currentPath;
                // 保存当前画笔的副本，撤销重绘时保持原有宽度
                currentStroke.paint = new Paint(strokePaint);
                startStroke(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                continueStroke(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                endStroke();
                invalidate();
                break;
            default:
                break;
        }

        // Returning true keeps the MOVE and UP events of the gesture coming to this view.
        return true;

    }

    /**
     * 一笔的路径及其画笔
     */
    private class Stroke {
        public Path path;
        public Paint paint;
    }
}
