/*
 * Reports itself as focused at all times, so TextView's marquee scrolling, which normally runs
 * only while the view has focus, keeps going without real focus.
 */
package com.dortara.stb.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlwaysMarqueeTextView extends TextView {
    public AlwaysMarqueeTextView(final Context context,
                                 final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
