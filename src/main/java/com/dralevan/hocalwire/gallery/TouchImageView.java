package com.dralevan.hocalwire.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for the gallery that fits its picture to the view and lets the user zoom it: pinch
 * to zoom between the fitted size and maxZoom times it, double tap to zoom in or back out, and
 * drag to move a zoomed picture. A zoomed picture keeps horizontal drags until its edge shows, so
 * the gallery pager only turns the page then.
 */
public class TouchImageView extends ImageView {
	private static final String TAG = "TouchImageView";

	/**
	 * Zoom reached by a double tap, unless maxZoom is lower.
	 */
	private static final float DOUBLE_TAP_ZOOM = 3f;

	private Matrix matrix;
	private float zoom = 1f;
	private float maxZoom = DOUBLE_TAP_ZOOM;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private float lastX;
	private float lastY;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		matrix = new Matrix();
		// With MATRIX the view draws the picture through the image matrix set here.
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// getScaleFactor is the change since the last event, so it multiplies the current
				// zoom; zoomTo clamps the result.
				zoomTo(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above the fitted size goes back to 1; otherwise to 3, or to maxZoom
				// when that is lower, e.g. 2.
				zoomTo(zoom > 1f ? 1f : Math.min(DOUBLE_TAP_ZOOM, maxZoom), e.getX(), e.getY());
				return true;
			}
		});
		// The view has no size yet, so this only resets; onSizeChanged fits the picture once it
		// has one.
		fitImage();
	}

	/**
	 * @param max - largest zoom, as a multiple of the fitted size
	 */
	public void setMaxZoom(float max) {
		// Below 1 the picture could shrink under its fitted size.
		maxZoom = Math.max(1f, max);
		if (zoom > maxZoom) {
			zoomTo(maxZoom, getWidth() / 2f, getHeight() / 2f);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Called by the ImageView constructor too, before init has run.
		if (matrix != null) {
			fitImage();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * Scales the picture to fit the view whole and centres it; zoom goes back to 1.
	 */
	private void fitImage() {
		Drawable d = getDrawable();
		int width = getWidth();
		int height = getHeight();
		// A new picture or view size drops any zoom and drag the user made.
		zoom = 1f;
		matrix.reset();
		if (d != null && width > 0 && height > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			// E.g. a 1000x500 picture in a 500x500 view: scale 0.5, drawn 500x250 and moved down
			// by 125.
			float scale = Math.min((float) width / d.getIntrinsicWidth(), (float) height / d.getIntrinsicHeight());
			matrix.setScale(scale, scale);
			matrix.postTranslate((width - d.getIntrinsicWidth() * scale) / 2f, (height - d.getIntrinsicHeight() * scale) / 2f);
		}
		setImageMatrix(matrix);
	}

	private void zoomTo(float newZoom, float focusX, float focusY) {
		newZoom = Math.max(1f, Math.min(maxZoom, newZoom));
		// Relative to the current zoom, e.g. 2 to 3 gives 1.5, applied about the focus so the
		// point under the fingers stays put.
		float factor = newZoom / zoom;
		zoom = newZoom;
		matrix.postScale(factor, factor, focusX, focusY);
		keepInView();
		setImageMatrix(matrix);
	}

	private RectF getImageRect() {
		Drawable d = getDrawable();
		// Without a drawable the rect is empty at the origin.
		RectF rect = new RectF(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
		matrix.mapRect(rect);
		return rect;
	}

	/**
	 * Moves the picture so it covers the view where it is larger than it and is centred where it
	 * is smaller.
	 */
	private void keepInView() {
		RectF rect = getImageRect();
		matrix.postTranslate(getBoundsDelta(rect.left, rect.right, getWidth()), getBoundsDelta(rect.top, rect.bottom, getHeight()));
	}

	/**
	 * E.g. a picture 300 long starting at 50 in a 500 view moves by 50 to sit at 100..400; one 800
	 * long starting at 20 moves by -20.
	 */
	private float getBoundsDelta(float start, float end, int size) {
		float length = end - start;
		if (length <= size) {
			return (size - length) / 2f - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// While pinching, the scale detector moves the picture; a fitted picture is never
				// dragged.
				if (!scaleDetector.isInProgress() && zoom > 1f) {
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					keepInView();
					setImageMatrix(matrix);
				}
				// Kept up to date even when not dragging, so a later drag starts without a jump.
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The drag goes on from the finger left down.
				int index = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(index);
				lastY = event.getY(index);
				break;
			default:
				break;
		}
		// Taking every event keeps the rest of the gesture coming to this view.
		return true;
	}

	/**
	 * A zoomed picture can move further toward the given side while its edge on that side is out
	 * of view.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		if (zoom <= 1f) {
			return false;
		}
		RectF rect = getImageRect();
		if (direction > 0) {
			// The half-pixel margin keeps rounding after keepInView from counting as room to
			// scroll.
			return rect.right > getWidth() + 0.5f;
		}
		return rect.left < -0.5f;
	}
}
