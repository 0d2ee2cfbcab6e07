/*
 * Shrinks a TextView's font to fit its bounds by binary search between a minimum and a maximum
 * size, measuring the text in a hidden TextView at each trial size. Fitting runs once after the
 * first layout through a self-removing global layout listener. It also runs from setText when the
 * view already has a size, and from onSizeChanged. Single-line mode, set by setSingleLine or
 * setMaxLines(1), searches by width first and then by height if the line is still too tall.
 * Otherwise only height is searched, with the width capped.
 */
package com.dralevan.hocalwire.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class AutoResizeTextView extends TextView {
    private static final String TAG = AutoResizeTextView.class.getSimpleName();

    /**
     * Offscreen view used only to measure trial sizes, so the visible text does not change until
     * refitText applies the final size.
     */
    private TextView mTestView;
    private Paint mTestPaint;
    /**
     * Converts pixel sizes to sp. A size of p pixels is passed as p / scaledDensity with
     * COMPLEX_UNIT_SP, which the framework scales back to p pixels.
     */
    private float mScaledDensityFactor;

    private boolean mSingleLine = false;

    /** We will change the text size to fit between these values. */
    private final int MIN_TEXT_SIZE = CommonUtils.convertDpToPixel(10);
    private final int MAX_TEXT_SIZE = CommonUtils.convertDpToPixel(16);

    /** Threshold used when searching for optimal font size. */
    private final float mThreshold = 0.5f;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    /**
     * Function to initialize.
     * 
     * @param context
     * @param attrs
     */
    private void init(Context context, AttributeSet attrs) {

        mScaledDensityFactor = context.getResources().getDisplayMetrics().scaledDensity;
        mTestView = new TextView(context);
        mTestPaint = new Paint();
        mTestPaint.set(getPaint());
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Passing an old size of 0x0 makes the change check in onSizeChanged pass for any
                // non-zero size. The listener then removes itself, so this forced fit happens only
                // after the first layout.
                onSizeChanged(getWidth(),getHeight(),0,0);
                removeOnGlobalLayoutListener(AutoResizeTextView.this, this);

            }
        });
    }

    @SuppressLint("NewApi")
    public static void removeOnGlobalLayoutListener(View v,
            ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Before Jelly Bean the removal method is removeGlobalOnLayoutListener, and
        // removeOnGlobalLayoutListener exists only from Jelly Bean on.
        if (RDAppManager.getDeviceApiVersion() < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * Re size the font so the specified text fits in the view bounds.
     * 
     * @param text
     *            Text to measure
     */
    private void refitText(String text, final int targetFieldWidth,
            final int targetFieldHeight) {
        // The bounds are pixel sizes. The result is lowerTextSize: the largest trial size that
        // fit, or MIN_TEXT_SIZE if none did.
        float lowerTextSize = MIN_TEXT_SIZE;
        float upperTextSize = MAX_TEXT_SIZE;

        setMaxWidth(targetFieldWidth);

        int availableWidth = targetFieldWidth - this.getPaddingLeft()
                - this.getPaddingRight();
        int availableHeight = targetFieldHeight - this.getPaddingTop()
                - this.getPaddingBottom();

        // Capping the test view's width at the available width makes the unconstrained measure
        // below wrap long text, so the measured height reflects line breaks.
        mTestView.setLayoutParams(new ViewGroup.LayoutParams(availableWidth,
                availableHeight));
        mTestView.setMaxWidth(availableWidth);

        if (mSingleLine) {
            // Each pass halves the gap and stops once it is 0.5 px or less. A 6-pixel gap takes
            // four trials, shrinking it to 3, 1.5, 0.75 and then 0.375.
            while ((upperTextSize - lowerTextSize) > mThreshold) {
                float test_size = (upperTextSize + lowerTextSize) / 2;
                mTestView.setTextSize(TypedValue.COMPLEX_UNIT_SP, test_size
                        / mScaledDensityFactor);
                mTestView.setText(text);
                // measure(0, 0) passes an UNSPECIFIED spec, so the test view takes its natural
                // size for the trial text.
                mTestView.measure(0, 0);
                int tempWidth = mTestView.getMeasuredWidth();
                // A width that reaches the limit counts as too big, so the kept size stays
                // strictly below the available width.
                if (tempWidth >= availableWidth) {
                    upperTextSize = test_size;
                } else {
                    lowerTextSize = test_size;
                }
            }
            mTestView.measure(0, 0);
            if (mTestView.getMeasuredHeight() <= availableHeight) {

            } else {
                // The width search gave a size whose line is still too tall, so a second search
                // runs between MIN_TEXT_SIZE and that size, this time by height.
                upperTextSize = lowerTextSize;
                lowerTextSize = MIN_TEXT_SIZE;
                while ((upperTextSize - lowerTextSize) > mThreshold) {
                    float test_size = (upperTextSize + lowerTextSize) / 2;
                    mTestView.setTextSize(TypedValue.COMPLEX_UNIT_SP, test_size
                            / mScaledDensityFactor);
                    mTestView.setText(text);
                    mTestView.measure(0, 0);
                    int tempHeight = mTestView.getMeasuredHeight();
                    if (tempHeight >= availableHeight) {
                        upperTextSize = test_size;
                    } else {
                        lowerTextSize = test_size;
                    }
                }
            }
        } else {
            while ((upperTextSize - lowerTextSize) > mThreshold) {
                float test_size = (upperTextSize + lowerTextSize) / 2;
                mTestView.setTextSize(TypedValue.COMPLEX_UNIT_SP, test_size
                        / mScaledDensityFactor);
                mTestView.setText(text);
                mTestView.measure(0, 0);
                int tempHeight = mTestView.getMeasuredHeight();
                if (tempHeight >= availableHeight) {
                    upperTextSize = test_size;
                } else {
                    lowerTextSize = test_size;
                }
            }

            mTestPaint.setTextSize(lowerTextSize);
            List<String> words = new ArrayList<String>();
            String[] str = text.split(" ");
            for (String s : str) {
                words.add(s);
            }

            for (String word : words) {
                float wordLength = mTestPaint.measureText(word);
                if (wordLength >= availableWidth) {
                    List<String> newTextlines = new ArrayList<String>();
                }
            }
        }

        // Applies the chosen pixel size to the visible view, converted to sp through the scaled
        // density.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, lowerTextSize
                / mScaledDensityFactor);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
            final int before, final int after) {
        super.onTextChanged(text, start, before, after);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        // Refits only when both dimensions changed: 300x100 after 0x0 refits, but 300x120 after
        // 300x100 does not.
        if (width != oldw && height != oldh) {
            refitText(getText().toString(), width, height);
        }
    }

    @Override
    public void setText(final CharSequence text, BufferType type) {
        int targetFieldWidth = getWidth();
        int targetFieldHeight = getHeight();
        // Before the first layout width and height are zero, so no fit runs here and the global
        // layout listener fits later. When a fit does run, it measures the new text before
        // super.setText shows it.
        if (targetFieldWidth > 0 && targetFieldHeight > 0) {
            if (text != null && !text.equals("")) {
                refitText(text.toString(), targetFieldWidth, targetFieldHeight);
            }
        }
        super.setText(text, type);
    }

    @Override
    public void setMaxLines(int maxLines) {
        // A count of 1 switches to single-line mode. Any other count, such as the unlimited one
        // that setSingleLine(false) sets, is passed on and keeps the multi-line fit.
        if (maxLines != 1) {
            super.setMaxLines(maxLines);
            return;
        }

        this.setSingleLine(true);
    }

    public void setSingleLine(boolean singleLine) {
        // Records the mode that refitText reads to choose the width-first search.
        mSingleLine = singleLine;
        super.setSingleLine(singleLine);
    }
}
