/*
 * Wraps Picasso for image views. loadCircular crops an image to a circle through the CIRCLE
 * transformation. load shows a placeholder resource while fetching and reports the outcome to an
 * optional Picasso callback.
 */
package com.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/** Image loading through Picasso. */
public class PicassoUtil {
    private final Picasso picasso;

    private PicassoUtil(Context context) {
        picasso = Picasso.with(context);
    }

    public static PicassoUtil with(Context context) {
        return new PicassoUtil(context);
    }

    public void loadCircular(String url, ImageView view) {
        picasso.load(url).transform(CIRCLE).into(view);
    }

    /** callback may be null. */
    public void load(Callback callback, String url, ImageView view, int placeholderRes) {
        picasso.load(url).placeholder(placeholderRes).into(view, callback);
    }

    /** Crops the centre square of the image to a circle. */
    static final Transformation CIRCLE = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());
            // The offsets centre the square: a 300x200 source gives size 200, an x offset of 50
            // and a y offset of 0.
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
            Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(square, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            // The radius is half the side, so the circle touches all four edges of the square
            // output.
            new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
            // createBitmap can hand back the source itself when the crop covers all of it, so only
            // a distinct square is recycled here. Picasso expects the source to be recycled when a
            // new bitmap is returned.
            if (square != source) square.recycle();
            source.recycle();
            return out;
        }

        @Override
        public String key() {
            // Picasso adds this key to its cache key, so circular results are cached apart from
            // plain loads of the same URL.
            return "circle";
        }
    };
}
