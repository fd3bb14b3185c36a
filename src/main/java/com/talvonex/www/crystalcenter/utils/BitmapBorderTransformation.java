/*
 * Picasso transformation that paints the source through a shader into a rounded rectangle of the
 * same size, then strokes an optional border on top.
 */
package com.talvonex.www.crystalcenter.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Rounds the corners and draws a border of the given width (0 for none) and colour.
 */
public class BitmapBorderTransformation implements Transformation {

    private int borderWidth;
    private int cornerRadius;
    private int color;

    public BitmapBorderTransformation(int borderWidth, int cornerRadius, int color) {
        this.borderWidth = borderWidth;
        this.cornerRadius = cornerRadius;
        this.color = color;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The shader limits the image to the rounded shape; pixels outside the corners stay
        // transparent in the ARGB_8888 output.
        canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);

        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(color);
            // A stroke is centred on its path, so an inset of half the width keeps the whole
            // border inside the bitmap: a width of 8 gives an inset of 4.
            float inset = borderWidth / 2f;
            canvas.drawRoundRect(new RectF(inset, inset, width - inset, height - inset), cornerRadius, cornerRadius, border);
        }
        // Picasso requires the source to be recycled when the transformation returns a new bitmap.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        // The key includes every parameter, so Picasso caches each border style separately; width
        // 4, radius 16 and white give border(4,16,-1).
        return "border(" + borderWidth + "," + cornerRadius + "," + color + ")";
    }
}
