/*
 * Reports horizontal drags that head past the first or last page of a ViewPager to a registered
 * listener, while leaving paging itself to ViewPager.
 */
package com.dralevan.hocalwire.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Extension of ViewPager to support listener for "swipe out" events
 */
public class RDViewPager extends ViewPager {

    private static final String TAG = "RDViewPager";

    /**
     * Callbacks raised while a drag heads outward from the first page or from the last page. Each
     * qualifying move event raises one, so a single drag may call one of them several times.
     */
    public interface OnSwipeOutListener {

        void onSwipeOutAtStart();

        void onSwipeOutAtEnd();
    }

    /**
     * X position where the current gesture went down. Every later move event is compared against
     * it.
     */
    float mStartDragX;

    OnSwipeOutListener mListener;

    public RDViewPager(Context context) {
        super(context);
    }

    public RDViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwipeOutListener(OnSwipeOutListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartDragX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving right on page 0, for example from x=100 to x=140, is a swipe out
                // at the start. Moving left on the adapter's last page is a swipe out at the end.
                if (mStartDragX < x && getCurrentItem() == 0) {
                    if (mListener != null) {
                        mListener.onSwipeOutAtStart();
                    }
                } else if (mStartDragX > x && getCurrentItem() == getAdapter().getCount() - 1) {
                    if (mListener != null) {
                        mListener.onSwipeOutAtEnd();
                    }
                }
                break;
            default:
                break;
        }
        // The detection only observes events; whether to intercept is still decided by ViewPager.
        return super.onInterceptTouchEvent(ev);
    }
}
