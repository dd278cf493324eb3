/*
 * Draws a horizontal track of count evenly spaced dots with a label under each, plus a larger
 * circle the user drags along it. On release the circle animates back onto the nearest dot and the
 * listener receives that dot's index. The constructor reads sizes and attributes, onMeasure picks
 * the view size, and onSizeChanged computes the dot positions and places the circle. After that,
 * onDraw and onTouchEvent share circleX, selectedIndex and itemSpacing. setString must supply
 * exactly count labels before the first draw, and the context must be an Activity because
 * onMeasure casts it.
 */
package com.telbevel.makelove.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.telbevel.makelove.R;

public class SlideSelectView extends View {

    /**
     * These radii are static, so each constructor call overwrites them for every instance with
     * values from dimension resources.
     */
    private static float smallRadius = 10; //小圆点半径
    private static float bigRadius = 20; //大圆外半径
    private static float lineHeight = 10; //直线的宽度
    /**
     * Computed once when the class loads, from the initial bigRadius of 20, giving 40; it is not
     * recomputed when the constructor reloads bigRadius.
     */
    private static float sidePadding = bigRadius *2; //横坐标中左右padding

    private float downX = 0;
    private float circleX = 0; //  可滑动的圆的x坐标
    private float startX ; // 动画开始时圆的x坐标
    /*默认为6*/
    private int count; // 小圆点个数
    private Paint circlePaint; // 点画笔
    private Paint linePaint; // 线画笔
    private float viewHeight;   // 控件的高和宽
    private float viewWidth;
    private Context context;
    private ValueAnimator animator; // 返回动画属性的引用
    private float [] positions; // 存放各个圆点的X坐标
    private float itemSpacing; // 相邻小圆点的距离

    private TextPaint textPaint; // 文字画笔
    private TextPaint selectedTextPaint;
    private String[] texts; // 各个小圆点下方的文字
    private float textSize;

    private OnSelectListener listener;
    private boolean dragging; // 标记是否处于拖动状态
    /**
     * ACTION_MOVE keeps this within 0..count-1, and onDraw uses it to index texts and positions.
     */
    private int selectedIndex ; // 被选中小圆点的index，默认是0

    private float textWidth; // 文字宽度



    public interface OnSelectListener{
       void onSelect(int index); // 回调方法，参数为选择了第几个小圆点

   }
    /**
     * The array is stored before the length check, so an array of the wrong length is kept in
     * texts even though the exception is thrown.
     */
    public void setString(String[] strings){
        texts = strings;
        if(count != texts.length){
            throw new IllegalArgumentException("the count of small circle must be equal to the text array length !");
        }
    }

    public void setOnSelectListener(OnSelectListener listener){
        this.listener = listener;
    }

    public SlideSelectView(Context context) {
        this(context, null);
    }

    public SlideSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        smallRadius = this.context.getResources().getDimensionPixelOffset(R.dimen.slide_select_view_radiu_small);
        bigRadius = this.context.getResources().getDimensionPixelOffset(R.dimen.slide_select_view_radiu_big);
        lineHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.slide_select_view_line_height);
        //获取自定义属性
        TypedArray ta =  context.obtainStyledAttributes(attrs, R.styleable.SlideSelectView);
        // When the attributes are absent, count falls back to 6 and textSize to 10sp converted to
        // pixels; textSize is read as an int attribute.
        count = ta.getInt(R.styleable.SlideSelectView_ssv_count, 6);
        textSize = ta.getInt(R.styleable.SlideSelectView_ssv_textSize, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,10, getResources().getDisplayMetrics()));
        ta.recycle();

        //初始化各个画笔
        circlePaint = new Paint();
        circlePaint.setColor(Color.RED);
        circlePaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#cccccc"));
        linePaint.setStrokeWidth(10);
        linePaint.setAntiAlias(true);

        // 默认选中的点下方为红色的文字，没选中的点为灰色的文字。
        selectedTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        selectedTextPaint.setColor(Color.RED);
        selectedTextPaint.setTextSize(textSize);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        textPaint.setColor(Color.parseColor("#cccccc"));
        textPaint.setTextSize(textSize);

        selectedIndex = 0;

    }


    @Override
    protected void onDraw(Canvas canvas) {
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(lineHeight);

        /*绘制基准线*/
        canvas.drawLine(sidePadding-(float)2,viewHeight/2,viewWidth-sidePadding+(float)2,viewHeight/2,linePaint);

        circlePaint.setStyle(Paint.Style.FILL);//实心点

        /*绘制各个小圆点下方的文字*/
        for(int i = 0 ; i < count ; i++){
            textWidth = selectedTextPaint.measureText(texts[i]);
            canvas.drawText(texts[i], positions[i]-textWidth/2+8, viewHeight - bigRadius-smallRadius, textPaint);

        }
        /*绘制可滑动的大圆*/
        canvas.drawCircle(circleX, viewHeight/2, bigRadius,circlePaint);
        textWidth = selectedTextPaint.measureText(texts[selectedIndex]);
        canvas.drawText(texts[selectedIndex], positions[selectedIndex] -textWidth/2+8, viewHeight - bigRadius-smallRadius, selectedTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_UP:

                // Only a gesture that started on the circle snaps. offset is how far the release
                // point lies past the selected dot: with spacing 200, selectedIndex 1 and a
                // release at x=280, distance is 240 and offset is 40.
                if(dragging){
                    float distance = event.getX()-sidePadding;
                    float offset = distance - selectedIndex*itemSpacing; // 偏移量
                    // At the first dot with the finger left of it, or the last dot with the finger
                    // right of it, ACTION_MOVE has already pinned the circle to that dot, so only
                    // the listener runs.
                    if(selectedIndex == 0 && offset<0 || (selectedIndex == texts.length -1) && offset>0){
                        //越界直接响应listener
                        if (null != listener) {
                            listener.onSelect(selectedIndex);
                        }
                    }else{ //非越界
                        startX = circleX; // 滑动的圆的起始坐标
                        animator = ValueAnimator.ofFloat(offset); // 目标偏移量
                        animator.setInterpolator(new AccelerateInterpolator());//加速插值器
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float offset = (float) animation.getAnimatedValue();//增量
                                // Subtracting the animated offset slides the circle back from
                                // startX. In the example it ends at 280-40 = 240, the dot's x,
                                // when the circle stood at the release point.
                                circleX = startX - offset;
                                invalidate();
                            }
                        });
                        animator.setDuration(100);
                        animator.start();
                        // The listener runs as soon as the animation starts, not when the 100 ms
                        // animation ends.
                        if (listener != null) {
                            listener.onSelect(selectedIndex);
                        }
                    }

                }


                break;
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // 如果滑动位置是在 circleX +- bigRadius*2 之间，则为拖动状态。
                if(Math.abs(downX - circleX) <= bigRadius*2){
                    //可以进行拖动
                    dragging = true;
                }else{
                    dragging = false;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // 先处理越界问题
                if(dragging){
                    if(event.getX()>=sidePadding && event.getX()<=viewWidth - sidePadding){ // 非越界

                        circleX = event.getX();
                        // 映射到最近的小圆点索引
                        selectedIndex = ((int)((event.getX() - sidePadding)/(itemSpacing/2)) + 1)/2;
                        invalidate(); // 重绘
                    }else{
                        // Past either end of the track, the circle pins to the end dot on that
                        // side.
                        if(event.getX()<sidePadding){
                                circleX = positions[0];
                                selectedIndex = 0;
                                invalidate(); // 重绘
                        }else{
                            if(event.getX() > viewWidth - sidePadding ){
                                circleX = positions[count-1];
                                selectedIndex = count-1;
                                invalidate(); // 重绘
                            }
                        }
                    }

                }



                break;

            default:

                break;
        }
        // Every event is consumed, so the view keeps receiving the moves and the release after a
        // press.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h; // 控件高度
        viewWidth = w; // 控件宽度

        // Rebuilt on each size change; selectedIndex must already be valid because it places the
        // circle.
        positions = new float[count]; // 初始化小圆点位置数组

        /*确定各个小圆点的位置*/
        float margin = ((viewWidth-(sidePadding)*2)/(count-1)); // 间隔宽度
        itemSpacing = margin;

        for(int i = 0 ; i < count ; i++){
            float cx = sidePadding + i*margin;
            positions[i] = cx;

        }
        circleX = positions[selectedIndex];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] screenSize = getScreenSize((Activity) context);
        int defaultWidth = screenSize[0];
        // The default width is the full screen width, and the default height is six big radii.
        int defaultheight = (int) (6*bigRadius);
        int measureWidth = getMeasuredWidth(defaultWidth, widthMeasureSpec);
        int measureHeight = getMeasuredHeight(defaultheight, heightMeasureSpec);

        setMeasuredDimension(measureWidth, measureHeight);

    }

    /**
     * 获取屏幕尺寸
     *
     * @param context
     * @return
     */
    private static int[] getScreenSize(Activity context) {
        DisplayMetrics metric = new DisplayMetrics();
        // Fills the metrics from the window's default display; only the width is used by
        // onMeasure.
        context.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int widthPixels = metric.widthPixels;
        int heightPixels = metric.heightPixels;
        int[] size = {widthPixels, heightPixels};
        return size;
    }


    private int getMeasuredHeight(int defaultheight, int heightMeasureSpec) {
        int result = 0;
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // EXACTLY uses the spec size, AT_MOST the smaller of the default and the spec size, and
        // UNSPECIFIED the default.
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            result = heightSpecSize;
        } else {
            result = defaultheight;
        }
        if (heightSpecMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, heightSpecSize);
        }
        return result;
    }



    private int getMeasuredWidth(int defaultwidth, int widthMeasureSpec) {
        int result = 0;
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        // The same rule as getMeasuredHeight, applied to the width with the screen width as
        // default.
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            result = widthSpecSize;
        } else {
            result = defaultwidth;
        }
        if (widthSpecMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, widthSpecSize);
        }
        return result;
    }
}
