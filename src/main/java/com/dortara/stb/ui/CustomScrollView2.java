package com.dortara.stb.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.Tool;

public class CustomScrollView2 extends HorizontalScrollView {
    private LinearLayout child;

    public CustomScrollView2(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The child is captured once, after the first layout. Until then scroll2pos does nothing,
        // and a child swapped in later is not picked up.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener () {
                    @Override
                    public void onGlobalLayout () {
                        child = (LinearLayout)getChildAt(0);
                        LogUtil.e("0516", "onGlobalLayout child: " + child);
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
        );
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        if (getChildCount() == 0) return 0;

        int width = getWidth();
        int screenLeft = getScrollX();
        int screenRight = screenLeft + width;

        int fadingEdge = getHorizontalFadingEdgeLength();

        // leave room for left fading edge as long as rect isn't at very left
        if (rect.left > 0) {
            screenLeft += fadingEdge;
        }

        // leave room for right fading edge as long as rect isn't at very right
        if (rect.right < getChildAt(0).getWidth()) {
            screenRight -= fadingEdge;
        }

        int scrollXDelta = 0;

        // Scrolls right only when the rect runs past the right edge while its left is past the
        // left edge.
        if (rect.right > screenRight && rect.left > screenLeft) {
            // need to move right to get it in view

            if (rect.width() > width) {
                // just enough to get screen size chunk on
                scrollXDelta += (rect.left - screenLeft);
            } else {
                // move by half the screen width
                scrollXDelta += width / 2;
            }

            // make sure we aren't scrolling beyond the end of our content
            int right = getChildAt(0).getRight();
            // The scroll is clamped to the content end. For example, with width 1000, scrollX 0
            // and child right 1200, the delta is min(500, 200) = 200 before fading edges.
            int distanceToRight = right - screenRight;
            scrollXDelta = Math.min(scrollXDelta, distanceToRight);

        } else if (rect.left < screenLeft && rect.right < screenRight) {
            // need to move left to get it in view

            if (rect.width() > width) {
                // screen size chunk
                scrollXDelta -= (screenRight - rect.right);
            } else {
                // move by half the screen width
                scrollXDelta -= width / 2;
            }

            // make sure we aren't scrolling any further than the left our content
            scrollXDelta = Math.max(scrollXDelta, -getScrollX());
        }
        return scrollXDelta;
    }

    public void scroll2pos(int pos) {
        if (child == null) {
            LogUtil.e("1111", "child is null");
            return;
        }
        View itemView = child.getChildAt(pos);
        if (itemView != null) {
            int itemWidth = itemView.getWidth();
            LogUtil.e("1111", "position: " + pos + " itemWidth: " + itemWidth + " left: " + itemView.getLeft());
            // Uses the device width, not this view's width. With width 1920, item width 300 at
            // left 2000 and 40dp = 40px, rightDis = 960 − 190 = 770. That scrolls to 1230,
            // centering the item 40px left of mid-screen.
            int rightDis = MujiTVApplication.deviceSize.deviceWidth / 2 - (itemWidth / 2 + Tool.dip2px(getContext(), 40));
            smoothScrollTo(itemView.getLeft() - (rightDis), 0);
        } else {
            LogUtil.e("1111", "itemView is null");
        }
    }
}
