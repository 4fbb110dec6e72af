/*
 * Picasso transformation that crops the centre square and draws it through a clamped BitmapShader
 * into a new ARGB_8888 bitmap. It then recycles the bitmaps it no longer needs, as Picasso expects
 * a new result.
 */
package com.ixvotro.punjabistatus.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops the bitmap to its centre square and rounds its corners by half the side, which gives a
 * circle (the avatars).
 */
public class RoundedCornersTransform implements Transformation {

    public RoundedCornersTransform() {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // Offsets centre the crop: a 300x200 source gives size 200, x 50 and y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // A corner radius of half the side turns the square into a circle; for size 200 the radius
        // is 100.
        float radius = size / 2f;
        canvas.drawRoundRect(new RectF(0, 0, size, size), radius, radius, paint);

        // createBitmap may return source itself when the crop covers it whole, so squared is
        // recycled only when it is a separate bitmap, and source exactly once.
        if (squared != source) {
            squared.recycle();
        }
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // Picasso caches results by this key; the transform takes no parameters, so one constant
        // covers every instance.
        return "rounded_corners";
    }
}
