/*
 * Draws a red oval with white centred text over another view. The constructor takes the target out
 * of its parent and puts a FrameLayout, holding the target and this badge, into the same slot. The
 * badge starts hidden at the top right, and show, hide and setBadgePosition change it afterwards.
 */
package com.pelsaria.aagapp.customwidgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count drawn over a target view: the target is wrapped in a FrameLayout that also holds
 * the badge.
 */
public class BadgeView extends TextView {

	private static final int[] GRAVITY = { Gravity.LEFT | Gravity.TOP, Gravity.LEFT | Gravity.BOTTOM,
			Gravity.RIGHT | Gravity.TOP, Gravity.RIGHT | Gravity.BOTTOM, Gravity.CENTER };

	public BadgeView(Context context, View target) {
		super(context);
		ShapeDrawable oval = new ShapeDrawable(new OvalShape());
		oval.getPaint().setColor(Color.RED);
		setBackground(oval);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setMinWidth(40);
		setMinHeight(40);
		setVisibility(View.GONE);
		// The target must already sit in a ViewGroup. Its index and layout params are read before
		// removal so that the frame takes its exact place and size.
		ViewGroup parent = (ViewGroup) target.getParent();
		FrameLayout frame = new FrameLayout(context);
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		frame.addView(target);
		frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, GRAVITY[2]));
		parent.addView(frame, index, params);
	}

	/** 0 top left, 1 bottom left, 2 top right, 3 bottom right, 4 centre. */
	public void setBadgePosition(int position) {
		((FrameLayout.LayoutParams) getLayoutParams()).gravity = GRAVITY[position];
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
