// Stand-in for the material-menu library's MaterialMenuDrawable: a toolbar icon drawn as a burger, an arrow or an X.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    public enum IconState {
        BURGER, ARROW, X
    }

    public enum Stroke {
        /**
         * Only THIN is defined here, while the library also offers other stroke widths.
         */
        THIN(2);

        private final int dp;

        Stroke(int dp) {
            this.dp = dp;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private IconState iconState = IconState.BURGER;
    private boolean rtlEnabled;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke.dp * density);
    }

    public void setIconState(IconState state) {
        iconState = state;
        invalidateSelf();
    }

    /**
     * Switches to the new shape at once and redraws, unlike the library, which animates between
     * the two shapes.
     */
    public void animateIconState(IconState state) {
        setIconState(state);
    }

    public void setRTLEnabled(boolean rtlEnabled) {
        this.rtlEnabled = rtlEnabled;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float cx = b.exactCenterX(), cy = b.exactCenterY(), u = density;
        // x offsets use m, so RTL mirrors the icon about its centre
        float m = rtlEnabled ? -u : u;
        switch (iconState) {
            case BURGER:
                for (int i = -1; i <= 1; i++)
                    canvas.drawLine(cx - 9 * m, cy + i * 6 * u, cx + 9 * m, cy + i * 6 * u, paint);
                break;
            case ARROW:
                canvas.drawLine(cx - 8 * m, cy, cx + 8 * m, cy, paint);
                canvas.drawLine(cx - 8 * m, cy, cx - m, cy - 7 * u, paint);
                canvas.drawLine(cx - 8 * m, cy, cx - m, cy + 7 * u, paint);
                break;
            case X:
                canvas.drawLine(cx - 7 * m, cy - 7 * u, cx + 7 * m, cy + 7 * u, paint);
                canvas.drawLine(cx - 7 * m, cy + 7 * u, cx + 7 * m, cy - 7 * u, paint);
                break;
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.round(24 * density);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.round(24 * density);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
