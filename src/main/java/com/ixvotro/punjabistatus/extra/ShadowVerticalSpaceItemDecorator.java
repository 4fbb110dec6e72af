/*
 * Draws a drawable under each visible RecyclerView child as a divider that spans the list's width
 * inside its left and right padding.
 */
package com.ixvotro.punjabistatus.extra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class ShadowVerticalSpaceItemDecorator extends RecyclerView.ItemDecoration {

    private Drawable divider;

    /**
     * Sets the divider Drawable to be used for this ItemDecoration
     * @param context       current context
     * @param drawableId    the drawable used as divider
     */
    public ShadowVerticalSpaceItemDecorator(Context context, int drawableId) {
        // The drawable is resolved once through ContextCompat and reused for every child and every
        // frame.
        divider = ContextCompat.getDrawable(context, drawableId);

    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Each divider starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height; for example, a child ending at 200 with margin 8 and a
            // 4-pixel drawable gets bounds from 208 to 212.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }
}
