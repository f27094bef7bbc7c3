/*
 * Draws the source through a clamped bitmap shader into a new ARGB_8888 bitmap of the same size,
 * shaped as a rounded rectangle. The margin and the cut corners are left transparent.
 */
package com.talrivex.magnifier.transformation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation: the picture with its corners rounded to radius, inset by margin.
 */
public class RoundedCornersTransformation implements Transformation {
    private final int mRadius;
    private final int mMargin;

    public RoundedCornersTransformation(int radius, int margin) {
        mRadius = radius;
        mMargin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // With margin 10 on a 100×80 source, the rectangle spans 10 to 90 across and 10 to 70
        // down. The picture is not shifted, so the margin crops its edges rather than shrinking
        // it.
        new Canvas(bitmap).drawRoundRect(new RectF(mMargin, mMargin, source.getWidth() - mMargin,
                source.getHeight() - mMargin), mRadius, mRadius, paint);
        // Picasso requires a transformation that returns a new bitmap to recycle its input.
        source.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        // Both values are in the key, so Picasso's cache keeps differently rounded copies apart.
        return "rounded(radius=" + mRadius + ", margin=" + mMargin + ")";
    }
}
