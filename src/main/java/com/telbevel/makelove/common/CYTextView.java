/*
 * Custom TextView that ignores the superclass's text and draws its own string with its own Paint,
 * wrapping it by hand. Attributes from R.styleable.CYTextView set the text, size, color, spacing,
 * line limit and typeface. onMeasure fixes measuredWidth first, then computeContentHeight wraps
 * the text at that width to get the height. onDraw repeats the same wrapping, keeps the lines and
 * paints them, shortening the last shown line with an ellipsis when maxLines cuts text off.
 */
package com.telbevel.makelove.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telbevel.makelove.R;

import java.util.Vector;

public class CYTextView extends TextView {
    private Paint textPaint = null;								// 画笔
    private String text = "";									// 文本
    private float lineSpacing = 0.0f;							// 行距
    /**
     * 0 means no limit; only a positive value caps the wrapped line count.
     */
    private int maxLines = 0;									// 最大行数
    private int lineMode = 2;
    private String ellipsis = "...";							// 省略号
    /**
     * Both onDraw and computeContentHeight overwrite it.
     */
    public int contentHeight;									// 文本内容实际高度
    public int measuredWidth;										// 宽度

    public CYTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index within R.styleable.CYTextView, and each default
        // applies when the layout leaves that attribute out.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CYTextView);

        text = a.hasValue(R.styleable.CYTextView_cy_text) ? a.getString(R.styleable.CYTextView_cy_text) : text;
        float textSize = a.getDimension(R.styleable.CYTextView_cy_textSize, 20.0f);
        int textColor = a.getColor(R.styleable.CYTextView_cy_textColor, 0xAA000000);
        float lineSpacing = a.getDimension(R.styleable.CYTextView_cy_lineSpacing, 6.0f);
        lineMode = a.getInt(R.styleable.CYTextView_cy_lineMode, 2);
        maxLines = a.getInt(R.styleable.CYTextView_cy_maxLines, 0);
        int fontType = a.getColor(R.styleable.CYTextView_cy_fontType, 0);

        a.recycle();


        this.lineSpacing = lineSpacing;
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        // fontType values 0 to 3 pick the default, sans-serif, serif or monospace typeface; any
        // other value falls back to the default.
        switch (fontType) {
            case 0:
                textPaint.setTypeface(Typeface.DEFAULT);
                break;
            case 1:
                textPaint.setTypeface(Typeface.SANS_SERIF);
                break;
            case 2:
                textPaint.setTypeface(Typeface.SERIF);
                break;
            case 3:
                textPaint.setTypeface(Typeface.MONOSPACE);
                break;
            default:
                textPaint.setTypeface(Typeface.DEFAULT);
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until onMeasure has set a positive width to wrap against.
        if (measuredWidth > 0) { //每一行内容保存在Vector中

            Vector textV = new Vector();
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Line pitch is the rounded-up glyph height plus the truncated spacing, e.g. descent
            // minus top of 23.4 gives 24, and spacing 6 makes it 30.
            int lineHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.top) + (int) lineSpacing;
            int textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.top);

            String item;
            int lineCount = 0;
            int start = 0;
            int sum = 0;
            for (int i = 0; i < text.length(); i++) {


                char x = text.charAt(i);

                // 一个文字一个文字的测量所占的字符长度
                float[] widths = new float[1];
                String str = String.valueOf(x);
                textPaint.getTextWidths(str, widths);
                // A newline closes the current line without being drawn, and the width count
                // restarts after it.
                if (x == '\n') {
                    lineCount++;
                    item = text.substring(start, i);
                    textV.addElement(item);
                    start = i + 1;
                    sum = 0;
                    continue;
                }
                sum += (int) Math.ceil(widths[0]);
                // When a character overflows the width, the line ends before it and i-- makes the
                // loop read that character again as the start of the next line.
                if (sum > measuredWidth) {
                    item = text.substring(start, i);
                    textV.addElement(item);
                    start = i;
                    i--;
                    lineCount++;
                    sum = 0;
                } else if (i == text.length() - 1) {
                    lineCount++;
                    item = text.substring(start, text.length());
                    textV.addElement(item);
                }
            }
            //超出最大行数时截断并在末行加省略号
            boolean needEllipsis = false;
            if (maxLines > 0 && lineCount > maxLines) {
                lineCount = maxLines;
                needEllipsis = true;
            }
            // 执行文本分割完后的换行
            contentHeight = lineCount * lineHeight + 2;
            // Each baseline sits at lineHeight * y + textHeight, so the first baseline is one
            // glyph height down, and every line starts 2 px in from the left.
            int y = 0;
            for (int i = 0; i < lineCount; i++) {
                if (needEllipsis == true && i == lineCount - 1) {
                    String sitem = (String) textV.elementAt(i);
                    if (!TextUtils.isEmpty(sitem)) {
                        // The last visible line drops its final character and gets the ellipsis
                        // appended, e.g. "abcdef" becomes "abcde...".
                        sitem = sitem.substring(0, sitem.length() - 1) + ellipsis;
                    }
                    canvas.drawText(sitem, 2, lineHeight * y + textHeight, textPaint);
                } else {
                    canvas.drawText((String) textV.elementAt(i), 2, lineHeight * y + textHeight, textPaint);
                }
                y++;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        // 高度计算依赖于新的宽度
        measuredWidth = width;
        int height = measureHeight(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        computeContentHeight();

        // EXACTLY takes the given size, AT_MOST the content height up to the offered size, and
        // UNSPECIFIED the content height.
        result = specMode == MeasureSpec.EXACTLY ? specSize
                : specMode == MeasureSpec.AT_MOST ? Math.min(contentHeight, specSize) : contentHeight;
        return result;
    }

    /**
     * Applies the same wrapping rules as onDraw without keeping the lines, so measured and drawn
     * line counts match; empty text gives 0 lines and a height of 2.
     */
    private void computeContentHeight() {
        contentHeight = 0;
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        int lineHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.top) + (int) lineSpacing;
        //计算一下行数
        int lineCount = 0;
        int sum = 0;
        for (int i = 0; i < text.length(); i++) {
            char x = text.charAt(i);
            // 一个文字一个文字的测量所占的字符长度
            float[] widths = new float[1];
            String str = String.valueOf(x);
            textPaint.getTextWidths(str, widths);

            //处理换行
            if (x == '\n') {
                lineCount++;
                sum = 0;
                continue;
            }

            sum += (int) Math.ceil(widths[0]);
            if (sum > measuredWidth) {
                lineCount++;
                i--;
                sum = 0;
            } else if (i == text.length() - 1) {
                lineCount++;
            }
        }

        if (maxLines > 0 && lineCount > maxLines) {
            lineCount = maxLines;
        }

        // The extra 2 px matches the height onDraw sets, e.g. 3 lines at a pitch of 30 give 92.
        int measuredHeight = lineCount * lineHeight + 2;
        contentHeight = measuredHeight;
    }

    private int measureWidth(int measureSpec) {
        // 500 is the width used when the parent gives no bound (UNSPECIFIED); AT_MOST and EXACTLY
        // both take the offered size.
        int result = 500;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }
}
