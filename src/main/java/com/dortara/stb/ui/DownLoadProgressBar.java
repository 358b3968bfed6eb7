/*
 * Progress bar that draws its own percentage label in white, centred on top of the normal bar.
 */
package com.dortara.stb.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.dortara.stb.R;

public class DownLoadProgressBar extends ProgressBar {

    private String text;
    private Paint mPaint;
    private Rect rect = new Rect();

    public DownLoadProgressBar(Context context) {
        super(context);
        initText();
    }

    public DownLoadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initText();
    }

    public DownLoadProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initText();
    }

    @Override
    public void setProgress(int progress) {
        // The label is rebuilt before super.setProgress, which can trigger a redraw, so onDraw
        // shows the new value. With max 200 and progress 37 it is 37/200*100 = 18.5, truncated to
        // "18%".
        setText(progress);
        super.setProgress(progress);

    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.getTextBounds(text, 0, text.length(), rect);
        // Text bounds are measured from the baseline origin, so subtracting their centre from the
        // view centre puts the middle of the glyphs at the middle of the bar.
        int x = (getWidth() / 2) - rect.centerX();
        int y = (getHeight() / 2) - rect.centerY();
        canvas.drawText(text, x, y, mPaint);
    }

    private void initText() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(getResources().getDimension(R.dimen.text_size_middle));
    }

    private void setText(int progress) {
        text = String.valueOf((int) (1.0f * progress / getMax() * 100)) + "%";
    }
}
