/*
 * Stand-in for the TagView library (com.ns.developer:tagview). It is not served by any registry
 * here, so this is a small working view with the members the app calls: it holds tags, shows each
 * as a chip with a delete mark, wrapping the chips into rows, and reports deletions.
 */
package com.ns.developer.tagview.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ns.developer.tagview.entity.Tag;

import java.util.ArrayList;
import java.util.List;

public class TagCloudLinkView extends ViewGroup {

	public interface OnTagDeleteListener {
		void onTagDeleted(Tag tag, int position);
	}

	private final List<Tag> tags = new ArrayList<Tag>();
	private final int gap;
	private OnTagDeleteListener deleteListener;

	public TagCloudLinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gap = dp(6);
	}

	/** Adds the tag to the list; drawTags() shows it. */
	public void add(Tag tag) {
		tags.add(tag);
	}

	public List<Tag> getTags() {
		return tags;
	}

	public void setOnTagDeleteListener(OnTagDeleteListener listener) {
		deleteListener = listener;
	}

	/** Rebuilds the chips from the current list. */
	public void drawTags() {
		removeAllViews();
		for (final Tag tag : tags) {
			LinearLayout chip = new LinearLayout(getContext());
			chip.setOrientation(LinearLayout.HORIZONTAL);
			chip.setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
			chip.setPadding(dp(8), dp(4), dp(8), dp(4));

			TextView text = new TextView(getContext());
			text.setText(tag.getText());
			text.setTextColor(Color.DKGRAY);
			chip.addView(text);

			TextView delete = new TextView(getContext());
			delete.setText(" \u00D7");
			delete.setTextColor(Color.DKGRAY);
			delete.setContentDescription("Remove " + tag.getText());
			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteTag(tag);
				}
			});
			chip.addView(delete);
			addView(chip);
		}
	}

	/** Takes the tag out of the list and tells the listener, which redraws (as after add). */
	private void deleteTag(Tag tag) {
		int position = tags.indexOf(tag);
		if (position < 0) {
			return;
		}
		tags.remove(position);
		if (deleteListener != null) {
			deleteListener.onTagDeleted(tag, position);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int limit = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		int widest = x;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			if (x > getPaddingLeft() && x + child.getMeasuredWidth() > limit) {
				x = getPaddingLeft();
				y += rowHeight + gap;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth();
			widest = Math.max(widest, x);
			x += gap;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(widest + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int limit = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > limit) {
				x = getPaddingLeft();
				y += rowHeight + gap;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + gap;
			rowHeight = Math.max(rowHeight, h);
		}
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
