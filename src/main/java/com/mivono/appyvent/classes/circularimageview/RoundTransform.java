/*
 * Crops the square centred in the source and paints it through a shader as a circle on a
 * transparent ARGB bitmap. The source is recycled because a new bitmap is returned, as Picasso's
 * Transformation contract requires.
 */
package com.mivono.appyvent.classes.circularimageview;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation cropping the image to a circle (the centre square of it).
 */
public class RoundTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        // E.g. a 300x200 source gives size 200, x 50 and y 0; translating the shader by -50 puts
        // the middle square at the output's origin.
        int y = (source.getHeight() - size) / 2;

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-x, -y);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);

        source.recycle();
        return output;
    }

    @Override
    public String key() {
        // Picasso adds this key to its cache key; it is a constant because the transform has no
        // parameters.
        return "round";
    }
}
