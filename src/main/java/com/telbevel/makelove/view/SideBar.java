/*
 * Draws a vertical index strip of the 27 entries in letters and turns touches on it into
 * selections. onDraw caches the view height on its first call and splits five sixths of it into
 * equal rows, with a twelfth of the height left above and below. dispatchTouchEvent maps touches
 * onto the same rows, updating the highlight, the optional preview TextView and the listener, and
 * clears all of it on release or cancel.
 */
package com.telbevel.makelove.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telbevel.makelove.R;

/**
 * 右侧索引条
 */
public class SideBar extends View {
    //用到的字母
    public static String[] letters = {"常用", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    //初始索引位置
    private int selectedIndex = -1;
    private Paint paint = new Paint();
    private TextView textView;//展示用TextView
    private int height = 0;



    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //首次绘制时记录高度
        if(height == 0){
            height = getHeight();
        }
        // A height of 1200 leaves 1000 px for the letters, giving rows of 1000/27 = 37 px after
        // integer division.
        int singleHeight = (height-height/6) / letters.length;
        int width = getWidth();

        //遍历索引表
        for (int i = 0; i < letters.length; i++) {
            //设置文字颜色
            paint.setColor(getResources().getColor(R.color.grey));
            paint.setTypeface(Typeface.DEFAULT_BOLD);//设置字体
            paint.setAntiAlias(true);//抗锯齿
            paint.setTextSize(25);
            if (i == selectedIndex) {//选中字的颜色不同
                paint.setColor(getResources().getColor(R.color.yellow));
                paint.setFakeBoldText(true);//采用FakeBold style
            }
            float x = width/2 - (paint.measureText(letters[i]) / 2);
            // y is the text baseline: the bottom of row i plus the top margin, so row 0 sits at
            // 37+100 = 137 for a height of 1200.
            float y = singleHeight * i+singleHeight+height/12;
            canvas.drawText(letters[i], x, y, paint);//绘制指定位置文字
            // Resetting stops the selected colour and fake bold from carrying over to later
            // letters; every setting is reapplied at the top of the loop.
            paint.reset();

        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY() -height/12;
        final int oldIndex = selectedIndex;
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        // This inverts the onDraw layout by removing the top margin and scaling by the 5/6 span:
        // with height 1200, y=500 gives 400/1000*27 = 10.8, truncated to 10, "J".
        final int i = (int) (y / (height-height/6) * letters.length);
        switch (action) {
            // selectedIndex goes back to -1, so touching the same letter again counts as a change.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setBackgroundDrawable(new ColorDrawable(0));//透明
                selectedIndex = -1;
                invalidate();
                if (textView != null)
                    textView.setVisibility(View.INVISIBLE);
                break;

            default:
                this.setBackgroundResource(R.drawable.sidebar_background);//设置背景
                this.setAlpha(0.7f);
                // Work happens only when the row changes, so the listener fires once per row
                // entered; touches above or below the letters keep the previous selection.
                if (oldIndex != i ) {
                    if ( i >= 0 && i < letters.length && listener != null) {
                        listener.onTouchingLetterChanged(letters[i]);
                    }
                    if ( i >= 0 && i < letters.length && textView != null) {
                        textView.setText(letters[i]);
                        textView.setVisibility(View.VISIBLE);
                    }
                    if ( i >= 0 && i < letters.length){
                        selectedIndex = i;
                        invalidate();
                    }

                }
                break;
        }
        return true;

    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    /*
    * 自定义接口
    * */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }


}
