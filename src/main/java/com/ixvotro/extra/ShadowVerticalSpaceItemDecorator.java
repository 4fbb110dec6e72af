/*
 * Draws a drawable under each visible RecyclerView child, spanning the list's width inside its
 * left and right padding.
 */
package com.ixvotro.extra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class ShadowVerticalSpaceItemDecorator extends RecyclerView.ItemDecoration {

	private Drawable divider;

	public ShadowVerticalSpaceItemDecorator(Context context, int divider_id){
		divider = ContextCompat.getDrawable(context, divider_id);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

		// Left and right are the same for every child, so they are worked out once, before the
		// loop.
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();

		for (int i = 0; i < parent.getChildCount(); i++) {

			View child = parent.getChildAt(i);

			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

			// The strip starts just below the child's bottom margin and is as tall as the
			// drawable's intrinsic height. For example, a child ending at 300 with an 8px margin
			// and a 6px drawable gets a strip from 308 to 314.
			int top = child.getBottom() + params.bottomMargin;
			int bottom = top + divider.getIntrinsicHeight();

			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}
}
