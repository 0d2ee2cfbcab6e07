/*
 * Clips the ImageView's normal drawing to a circle that is rebuilt on every draw from the current
 * size and padding, so the image follows layout changes with no other state.
 */
package com.dralevan.hocalwire.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image inside the largest circle that fits its content area, used for
 * profile pictures and comment avatars.
 */
public class CircularImageView extends ImageView {

    private static final String TAG = "CircularImageView";

    private final Path clipPath = new Path();

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        // If the padding leaves no room, nothing is drawn at all.
        if (width <= 0 || height <= 0) {
            return;
        }
        // The radius is half the shorter side: a 200 by 120 content area gets a circle of radius
        // 60 at its centre, and the rest of the longer side stays blank.
        float radius = Math.min(width, height) / 2f;
        clipPath.reset();
        clipPath.addCircle(left + width / 2f, top + height / 2f, radius, Path.Direction.CW);
        // Restoring to the saved count after the image is drawn removes the clip, so later drawing
        // on the same canvas is not cut to the circle.
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
