package com.dralevan.hocalwire.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.dralevan.hocalwire.common.Logger;

/**
 * A layout with two children: the first is the main content, the second a panel that sits at the
 * bottom showing panelHeight pixels while collapsed and slides up over the content when expanded.
 * The panel follows a vertical drag and settles collapsed or expanded when the finger lifts; a
 * tap on it, a long press, drags and touches outside it go to the PanelSlideListener.
 */
public class SlidingUpPanelLayout extends ViewGroup {
	private static final String TAG = "SlidingUpPanelLayout";

	/**
	 * Collapsed panel height when none is set (in dp).
	 */
	private static final int DEFAULT_PANEL_HEIGHT = 68;
	/**
	 * Black at alpha 0x99 (153 of 255, about 60%) at full expansion.
	 */
	private static final int DEFAULT_FADE_COLOR = 0x99000000;

	public interface PanelSlideListener {
		/**
		 * The panel moved; slideOffset runs from 0 (collapsed) to 1 (expanded).
		 */
		void onPanelSlide(View panel, float slideOffset);

		void onPanelCollapsed(View panel);

		void onPanelExpanded(View panel);

		/**
		 * This panel has no anchor point between collapsed and expanded, so it never calls this.
		 */
		void onPanelAnchored(View panel);

		void onPanelClick(View panel);

		void onPanelLongPress(View panel);

		/**
		 * A tap outside the panel.
		 */
		void onPanelTouchedOut(View v);

		void onPanelDragUp(View panel, MotionEvent motionEvent);

		void onPanelDragDown(View panel, MotionEvent motionEvent);

		void onPanelDragLeftRight(View panel, MotionEvent motionEvent);
	}

	private PanelSlideListener panelSlideListener;
	private int panelHeight;
	private float slideOffset = 0f;
	private boolean slidingEnabled = true;
	private boolean dragViewTouchEvents = false;
	private final Paint coveredFadePaint = new Paint();
	private int coveredFadeColor = DEFAULT_FADE_COLOR;

	private final int touchSlop;
	private float downX;
	private float downY;
	private float lastY;
	private boolean downInPanel;
	private boolean moved;
	private boolean dragging;
	private boolean longPressed;
	private final Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			longPressed = true;
			// Runs on the UI thread after the long-press timeout. longPressed stops the coming
			// ACTION_UP from also reporting a click.
			if (panelSlideListener != null) {
				panelSlideListener.onPanelLongPress(getPanel());
			}
		}
	};

	public SlidingUpPanelLayout(Context context) {
		this(context, null);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Converts dp to pixels, rounded: 68 dp at density 2.0 gives 136 px.
		panelHeight = (int) (DEFAULT_PANEL_HEIGHT * context.getResources().getDisplayMetrics().density + 0.5f);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		panelSlideListener = listener;
	}

	/**
	 * @param height - pixels of the panel shown while collapsed
	 */
	public void setPanelHeight(int height) {
		panelHeight = height;
		requestLayout();
	}

	/**
	 * @param enabled - false keeps the panel where it is under drags
	 */
	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	/**
	 * @param enabled - true lets the views inside the panel get touches (clicks, swipes of a
	 *            pager); false makes the whole panel one handle that only slides and is tapped
	 */
	public void setEnableDragViewTouchEvents(boolean enabled) {
		dragViewTouchEvents = enabled;
	}

	/**
	 * @param color - colour laid over the content, in proportion to how far the panel is up
	 */
	public void setCoveredFadeColor(int color) {
		coveredFadeColor = color;
		invalidate();
	}

	/**
	 * Slides the panel all the way up.
	 */
	public void expandPane() {
		setExpanded(true);
	}

	private View getPanel() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	private int getSlideRange(View panel) {
		// Distance the panel can travel, e.g. a 600 px panel with panelHeight 136 slides 464 px.
		// It is 0 when the panel is no taller than panelHeight, and then drags do not move it.
		return Math.max(0, panel.getMeasuredHeight() - panelHeight);
	}

	/**
	 * Top of the panel for a slide offset: the bottom edge less panelHeight when collapsed, moved
	 * up by the slide range when expanded.
	 */
	private int getPanelTop(View panel, float offset) {
		// Example: layout 1000 px tall with no padding, panelHeight 136, range 464. The top is 864
		// collapsed, 400 expanded and 632 at offset 0.5.
		return getMeasuredHeight() - getPaddingBottom() - panelHeight - (int) (offset * getSlideRange(panel));
	}

	private void setExpanded(boolean expand) {
		View panel = getPanel();
		if (panel == null) {
			return;
		}
		// The listener hears expanded or collapsed even when the panel was already in that state.
		setSlideOffset(expand ? 1f : 0f);
		Logger.debug(TAG, "Panel " + (expand ? "expanded" : "collapsed"));
		if (panelSlideListener != null) {
			if (expand) {
				panelSlideListener.onPanelExpanded(panel);
			} else {
				panelSlideListener.onPanelCollapsed(panel);
			}
		}
	}

	private void setSlideOffset(float offset) {
		View panel = getPanel();
		// Clamped to 0..1, so drags past either end stop there.
		slideOffset = Math.max(0f, Math.min(1f, offset));
		if (panel != null) {
			// Moves the panel by the difference without a new layout. onLayout later places it
			// from slideOffset, so both agree.
			panel.offsetTopAndBottom(getPanelTop(panel, slideOffset) - panel.getTop());
			if (panelSlideListener != null) {
				panelSlideListener.onPanelSlide(panel, slideOffset);
			}
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int innerWidth = width - getPaddingLeft() - getPaddingRight();
		int innerHeight = height - getPaddingTop() - getPaddingBottom();
		// Only the first two children are measured and laid out; any further ones are ignored.
		for (int i = 0; i < getChildCount() && i < 2; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = child.getLayoutParams();
			// The content takes the space above the collapsed panel; the panel may be as tall
			// as the layout.
			int available = (i == 0) ? innerHeight - panelHeight : innerHeight;
			int childHeightSpec;
			if (lp.height == LayoutParams.WRAP_CONTENT) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST);
			} else if (lp.height == LayoutParams.MATCH_PARENT) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
			} else {
				// A fixed height larger than the space is cut down to it.
				childHeightSpec = MeasureSpec.makeMeasureSpec(Math.min(lp.height, available), MeasureSpec.EXACTLY);
			}
			child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		for (int i = 0; i < getChildCount() && i < 2; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int top = (i == 0) ? getPaddingTop() : getPanelTop(child, slideOffset);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		View panel = getPanel();
		// The content is shaded under the panel as it rises.
		if (child != panel && panel != null && slideOffset > 0 && Color.alpha(coveredFadeColor) > 0) {
			int alpha = (int) (Color.alpha(coveredFadeColor) * slideOffset);
			// Scales only the alpha and keeps the colour: 0x99 at offset 0.5 gives 76. The shade
			// covers the content from its top down to the panel's top.
			coveredFadePaint.setColor((alpha << 24) | (coveredFadeColor & 0xffffff));
			canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), panel.getTop(), coveredFadePaint);
		}
		return result;
	}

	private boolean isInPanel(float x, float y) {
		View panel = getPanel();
		return panel != null && panel.getVisibility() == VISIBLE && x >= panel.getLeft() && x < panel.getRight()
				&& y >= panel.getTop() && y < panel.getBottom();
	}

	/**
	 * @return true when a clickable view inside the panel is under the point, so a tap there is
	 *         that view's and not the panel's
	 */
	private boolean hasClickableViewAt(View view, float x, float y) {
		if (view.getVisibility() != VISIBLE || x < view.getLeft() || x >= view.getRight() || y < view.getTop() || y >= view.getBottom()) {
			return false;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Moves the point into the child's coordinates: less the view's position, plus its
			// scroll.
			float cx = x - view.getLeft() + view.getScrollX();
			float cy = y - view.getTop() + view.getScrollY();
			// The last child is drawn on top, so it is checked first.
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				if (hasClickableViewAt(group.getChildAt(i), cx, cy)) {
					return true;
				}
			}
		}
		// The panel itself is excluded, so a clickable panel still counts a tap on it as the
		// panel's own.
		return view != getPanel() && (view.isClickable() || view.isLongClickable());
	}

	/**
	 * @return true when a view under the point inside the panel can still scroll its content
	 *         down (toward its top), in which case a downward drag scrolls it instead of the panel
	 */
	private boolean canScrollUpAt(View view, float x, float y) {
		if (view.getVisibility() != VISIBLE || x < view.getLeft() || x >= view.getRight() || y < view.getTop() || y >= view.getBottom()) {
			return false;
		}
		// -1 asks whether the content can still move toward its top.
		if (view.canScrollVertically(-1)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			float cx = x - view.getLeft() + view.getScrollX();
			float cy = y - view.getTop() + view.getScrollY();
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				if (canScrollUpAt(group.getChildAt(i), cx, cy)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// dispatchTouchEvent sees every event, even those a child consumes. Taps, long presses and
		// drag callbacks are tracked here whoever handles the touch.
		View panel = getPanel();
		if (panel == null || !isEnabled()) {
			return super.dispatchTouchEvent(ev);
		}
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				lastY = y;
				moved = false;
				dragging = false;
				longPressed = false;
				downInPanel = isInPanel(x, y);
				// No long-press timer when a clickable child inside the panel takes the touch.
				if (downInPanel && !(dragViewTouchEvents && hasClickableViewAt(panel, x, y))) {
					postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = x - downX;
				float dy = y - downY;
				// Leaving the touch slop in any direction ends the chance of a tap or long press.
				if (!moved && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
					moved = true;
					removeCallbacks(longPressRunnable);
				}
				if (moved && downInPanel && panelSlideListener != null) {
					if (Math.abs(dy) > Math.abs(dx)) {
						if (dy < 0) {
							panelSlideListener.onPanelDragUp(panel, ev);
						} else {
							panelSlideListener.onPanelDragDown(panel, ev);
						}
					} else {
						panelSlideListener.onPanelDragLeftRight(panel, ev);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				removeCallbacks(longPressRunnable);
				// A tap is reported only when the finger did not move, no long press fired and the
				// panel was not dragged.
				if (!moved && !longPressed && !dragging && panelSlideListener != null) {
					if (!downInPanel) {
						panelSlideListener.onPanelTouchedOut(panel);
					} else if (!(dragViewTouchEvents && hasClickableViewAt(panel, downX, downY))) {
						panelSlideListener.onPanelClick(panel);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				removeCallbacks(longPressRunnable);
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Takes the touch from the panel's views once it turns into a vertical drag that moves the
	 * panel: up while not expanded, down while not collapsed and nothing under the finger can
	 * scroll up. Without drag-view touch events the panel's views get no touches at all.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// downInPanel was set by dispatchTouchEvent for this same ACTION_DOWN, which runs before
		// this method.
		if (!downInPanel) {
			return false;
		}
		if (!dragViewTouchEvents) {
			// Intercepting from ACTION_DOWN sends the whole gesture to onTouchEvent, so the
			// panel's views see none of it.
			return true;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsDrag(ev)) {
			return true;
		}
		return false;
	}

	private boolean startsDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		// The vertical movement must pass the slop and be larger than the horizontal, so sideways
		// swipes stay with a pager inside the panel.
		if (!slidingEnabled || Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return false;
		}
		if (dy < 0) {
			return slideOffset < 1f;
		}
		// A downward drag first scrolls a list under the finger to its top; only then does it move
		// the panel.
		return slideOffset > 0f && !canScrollUpAt(getPanel(), downX, downY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View panel = getPanel();
		if (panel == null || !isEnabled()) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Kept so the rest of the gesture comes here, to tell taps and drags apart.
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && downInPanel && startsDrag(ev)) {
					dragging = true;
					// Restarting from the current position keeps the panel from jumping by the
					// slop distance.
					lastY = ev.getY();
					if (getParent() != null) {
						// Keeps an enclosing scrolling parent from taking the gesture while the
						// panel is dragged.
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
				if (dragging) {
					int range = getSlideRange(panel);
					if (range > 0) {
						// Moving the finger up raises the offset. 100 px on a 464 px range adds
						// about 0.215.
						setSlideOffset(slideOffset + (lastY - ev.getY()) / range);
					}
					lastY = ev.getY();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A cancelled drag also settles the panel, so it never rests halfway.
				if (dragging) {
					dragging = false;
					// Dragged up to 0.4, the panel expands; dragged down to 0.6, it collapses.
					float dy = ev.getY() - downY;
					// The panel goes the way it was dragged once it passes a third of the way.
					boolean expand = dy < 0 ? slideOffset > 1f / 3 : slideOffset > 2f / 3;
					setExpanded(expand);
				}
				return true;
			default:
				// Every event is consumed, so the layout keeps receiving the rest of the gesture.
				return true;
		}
	}
}
