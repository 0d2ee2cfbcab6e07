package com.dralevan.hocalwire.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * ViewPager that animates the two pages on either side of a swipe. The adapter registers each
 * page's view with setObjectForPosition so the pager can find the views by position while they
 * scroll.
 */
public class AnimatedViewPager extends ViewPager {

    private static final String TAG = "AnimatedViewPager";

    public enum TransitionEffect {
        /**
         * The leaving page folds toward its outer edge while the coming page unfolds from its
         * inner edge, like the bellows of an accordion.
         */
        Accordion
    }

    /**
     * Null until set: pages then slide side by side with no animation.
     */
    private TransitionEffect transitionEffect = null;
    private final HashMap<Integer, Object> objects = new HashMap<Integer, Object>();

    public AnimatedViewPager(Context context) {
        super(context);
    }

    public AnimatedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        transitionEffect = effect;
        // Every page is drawn whole again, so switching the effect off or changing it leaves no
        // page squashed.
        resetPages();
    }

    /**
     * Records the page object (the view) that the adapter shows at a position.
     */
    public void setObjectForPosition(Object obj, int position) {
        objects.put(position, obj);
    }

    private View findViewFromObject(int position) {
        Object o = objects.get(position);
        // Only a view still attached to this pager is animated. A view the adapter has since
        // dropped stays in the map, but its parent is no longer this pager, so it is skipped.
        if (o instanceof View && ((View) o).getParent() == this) {
            return (View) o;
        }
        return null;
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        // Here position is the page on the left and offset is the share, from 0 to 1, already
        // scrolled toward position + 1.
        if (transitionEffect == TransitionEffect.Accordion) {
            View left = findViewFromObject(position);
            View right = findViewFromObject(position + 1);
            if (offset > 0f) {
                if (left != null) {
                    // The pivot is at the right edge, so the left page shrinks toward that edge.
                    // At offset 0.25 the left page scales to 0.75 and the right page to 0.25, so
                    // together they always span one page width.
                    left.setPivotX(left.getMeasuredWidth());
                    left.setPivotY(0);
                    left.setScaleX(1f - offset);
                }
                if (right != null) {
                    right.setPivotX(0);
                    right.setPivotY(0);
                    right.setScaleX(offset);
                }
            } else {
                // At rest every page is shown whole.
                resetPages();
            }
        }
        super.onPageScrolled(position, offset, offsetPixels);
    }

    private void resetPages() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setScaleX(1f);
        }
    }
}
