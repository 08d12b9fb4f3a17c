/*
 * An ImageView that, once given an aspect ratio, ignores the height it is offered.
 */
package com.velrotor.reader.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that takes the width it is given and the height of its aspect ratio.
 */
public class AspectImageView extends ImageView {
    /**
     * Zero until setAspectRatio is called; zero means normal ImageView measuring.
     */
    private int ratioWidth;
    private int ratioHeight;

    public AspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        // A new ratio changes the measured height, so a layout pass is requested.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a ratio this falls back to default measuring, which also avoids dividing by
        // zero.
        if (ratioWidth == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division truncates: width 1080 at 4:3 gives 1080*3/4 = 810 pixels.
        setMeasuredDimension(width, width * ratioHeight / ratioWidth);
    }
}
