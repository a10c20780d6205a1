/*
 * Red rounded count badge with white bold text. The layout constructor only styles the view. The
 * target constructor also wraps the target in a new FrameLayout that takes the target's place and
 * layout params in its parent, then stacks the badge at the top end over it.
 */
package com.kk.comlib.ctrl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count badge: white text on a red round mark. Used from layouts, or on a target view
 * (new BadgeView(context, target)), where it sits at the target's top right, hidden until show().
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		GradientDrawable mark = new GradientDrawable();
		mark.setColor(Color.RED);
		// A radius this large fully rounds the ends of a small badge.
		mark.setCornerRadius(100);
		setBackground(mark);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(12);
		setGravity(Gravity.CENTER);
		setMinWidth(40);
		setPadding(10, 2, 10, 2);
	}

	public BadgeView(Context context, View target) {
		this(context, (AttributeSet) null);
		setVisibility(View.GONE);
		ViewGroup parent = (ViewGroup) target.getParent();
		// A target that is not yet in a parent is left as it is, and the badge is not attached
		// anywhere.
		if (parent != null) {
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			// The index and params are read before removal, so the container takes exactly the
			// target's slot.
			parent.removeView(target);
			FrameLayout container = new FrameLayout(context);
			parent.addView(container, index, params);
			container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}
}
