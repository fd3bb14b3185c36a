/*
 * A small red rounded TextView placed over the target view. It starts hidden, and show and hide
 * only switch its visibility. The count is set through the inherited setText.
 */
package com.talvonex.www.crystalcenter.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Count badge over the top end corner of a target view. The target is wrapped in a FrameLayout
 * (in its place in its parent) unless its parent already is one.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        // 4dp converted to pixels: 4 at density 1.0, 12 at density 3.0. It is used for the side
        // padding and, tripled, for the corner radius.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(padding * 3);
        setBackground(background);
        setVisibility(View.GONE);

        // The target must already be attached to a ViewGroup, or the cast and the lookups below
        // fail.
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout container;
        if (parent instanceof FrameLayout) {
            container = (FrameLayout) parent;
        } else {
            // The index and layout params are read before removal, so the wrapper takes the
            // target's exact slot and size in the parent.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            container = new FrameLayout(context);
            parent.addView(container, index, params);
            // The target fills the wrapper, so it keeps the size it had before.
            container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Added after the target so it draws on top, pinned to the top end corner.
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void show(boolean animate) {
        setVisibility(View.VISIBLE);
    }

    public void hide(boolean animate) {
        setVisibility(View.GONE);
    }
}
