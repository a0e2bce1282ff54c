/*
 * Draws a horizontal line under each child that the RecyclerView currently holds, spanning the
 * list's width inside its left and right padding. The drawable is chosen once in the constructor,
 * and that one instance is moved and drawn again for each child.
 */
package com.valvorix.engage.quickmobil.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valvorix.engage.quickmobil.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public DividerItemDecoration(Context context) {
        divider = context.getResources().getDrawable(R.drawable.line_divider);

    }

    /**
     * whiteDividerParam is not read; calling this overload is what selects the white line.
     */
    public DividerItemDecoration(Context context, int whiteDividerParam) {
        divider = context.getResources().getDrawable(R.drawable.white_line_divider);

    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The line starts below the child's bottom margin and is as tall as the drawable's
            // intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }


}
