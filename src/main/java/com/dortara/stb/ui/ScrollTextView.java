/*
 * A SurfaceView marquee that draws one line of text on a transparent surface placed above other
 * windows and slides it from the right edge until it is fully off the left edge. When the surface
 * is created, a single-thread scheduler starts a task whose loop draws a frame, sleeps 10 ms and
 * advances textX by speed; destroying the surface stops it. Each finished pass counts down
 * needScrollTimes, and at zero the loop stops, the text is cleared and the view is hidden on the
 * main thread. setText resets the position and count and clears bStop, so the next scheduled run
 * scrolls again.
 */
package com.dortara.stb.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.dortara.stb.R;
import com.dortara.stb.tool.LogUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ScrollTextView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "ScrollTextView";

    private Paint paint = null;
    private boolean bStop = false;
    private int speed = 1;
    private String text = "";
    private float textSize = 15;
    private int textColor = Color.WHITE;
    /**
     * The pass count that setText restores; Integer.MAX_VALUE means scrolling without end.
     */
    private int defScrolltimes = Integer.MAX_VALUE;
    private int needScrollTimes = 0;
    private int viewWidth = 0 ;
    private int viewHeight = 0 ;
    private float textWidth = 0 ;
    private float density = 1;
    /**
     * Distance scrolled so far; each frame draws the text at viewWidth - textX.
     */
    private float textX = 0 ;
    private float textY = 0 ;
    /**
     * Length of one full pass: the text starts with its left edge at the right border and is gone
     * once its right edge passes x = 0.
     */
    private float viewWidth_plus_textLength = 0 ;
    private Handler mHandler = new Handler();

    private SurfaceHolder sfh;
    private ScheduledExecutorService scheduledExecutorService;

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sfh = this.getHolder();
        sfh.addCallback(this);
        paint = new Paint();
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ScrollText);
        speed = typedArray.getInteger(R.styleable.ScrollText_speed, speed);
        text = typedArray.getString(R.styleable.ScrollText_text);
        textColor = typedArray.getColor(R.styleable.ScrollText_textColor,textColor);
        textSize = typedArray.getDimension(R.styleable.ScrollText_textSize, textSize);
        // Unlike setScrollTimes, the attribute is used as given, so a value of 0 or less ends a
        // run after its first frame.
        defScrolltimes =  needScrollTimes =  typedArray.getInteger(R.styleable.ScrollText_times, defScrolltimes);

        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        LogUtil.i(TAG, "constructor textSize: " + textSize);

        this.setZOrderOnTop(true);// 使surfaceview放到最顶层
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);// 使窗口支持透明度

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (!TextUtils.isEmpty(text)){
            textWidth = paint.measureText(text);
        }
        // Example: a 1280 px view with 300 px of text gives 1580; at speed 1 a pass takes 1581
        // steps of about 10 ms, roughly 16 s.
        viewWidth_plus_textLength = viewWidth + textWidth;
        // The baseline is centred using the font height at textSize / density, then shifted by the
        // padding difference plus 2 px.
        textY = (viewHeight + getFontHeight(textSize / density)) / 2 + getPaddingTop() - getPaddingBottom() + 2;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.d(TAG, "ScrollTextTextView is created");
        bStop = false;
        /*开启子线程执行绘制操作*/
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The first run starts after 1 s. Its loop returns only once bStop is set, and the
        // scheduler then re-runs it every 10 ms, so clearing bStop in setText restarts scrolling
        // without a new executor.
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTextThread(), 1000, 10, TimeUnit.MILLISECONDS);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        bStop = true;
        // shutdown cancels further periodic runs; the loop already running exits through bStop.
        scheduledExecutorService.shutdown();
        LogUtil.d(TAG, "ScrollTextTextView is destroyed");
    }

    class ScrollTextThread implements Runnable {
        @Override
        public void run(){

            while (!bStop) {
                synchronized (sfh) {
                    draw((viewWidth - textX), textY);
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    LogUtil.e(TAG, "InterruptedException error.");
                }

                textX += speed;
                // Past the far edge: start again from the right border and count one finished
                // pass.
                if (textX > viewWidth_plus_textLength) {
                    textX = 0;
                    needScrollTimes--;
                }

                if(needScrollTimes <=0){
                    bStop = true;
                    text = "";
                    // The drawing thread must not touch the view hierarchy, so hiding the view is
                    // posted to mHandler, which was created on the thread that built the view.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ScrollTextView.this.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
    }

    /**
     * Gives the line height (descent minus ascent, rounded up) for the given size, using a fresh
     * Paint with the default typeface rather than the bold drawing paint.
     */
    public int getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * Zero or negative means endless; the remaining count restarts at once.
     */
    public void setScrollTimes(int times){
        if(times<=0){
            this.defScrolltimes = Integer.MAX_VALUE;
        }else {
            this.defScrolltimes = times;
        }
        this.needScrollTimes = this.defScrolltimes;
    }

    public void setText(String str) {
        LogUtil.i(TAG, "setText text: " + str);
        this.text = str;
        textX = 0 ;
        // Restoring the count and clearing bStop revive the scheduled task; requestLayout
        // re-measures so textWidth matches the new text.
        needScrollTimes = defScrolltimes;
        bStop = false;
        this.requestLayout();
    }

    public void setSpeed(int speed) {
        /*速度需在0到10之间，否则默认为5*/
        if (speed > 10 || speed < 0) {
            this.speed = 5;
        } else {
            // A speed of 0 is accepted but keeps textX still, so a pass never finishes.
            this.speed = speed;
        }
    }

    public void setPos(int type){
        // Requires FrameLayout.LayoutParams, so the parent must be a FrameLayout; type 2 docks the
        // view at the bottom, any other value at the top.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams() ;
        if(type==2){
            params.gravity = Gravity.BOTTOM ;
        }else{
            params.gravity = Gravity.TOP ;
        }

        this.setLayoutParams(params);
    }

    public String getText() {
        return text;
    }

    public void draw(float x,float y){

        Canvas canvas = sfh.lockCanvas();
        // lockCanvas gives null while the surface is not ready; that frame is skipped.
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);// 清除画布
        canvas.drawText(text, x, y, paint);/*根据所设定的x、y轴起始点开始绘制text文本*/

        sfh.unlockCanvasAndPost(canvas);/*解锁*/
    }
}
