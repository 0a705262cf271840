/*
 * A Glide bitmap transformation that first center-crops the image to the requested size through
 * its parent class, then redraws the result with rounded corners of a fixed radius.
 */
package com.ellania.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/**
 * 设置圆角
 */
public class RoundedCornersTransformation extends CenterCrop {

  private float radius = 0f;

  public RoundedCornersTransformation(int radiusDp) {
    // The dp radius becomes pixels through the system display density, so 8 dp at density 2.0
    // gives 16 px.
    radius = radiusDp * Resources.getSystem().getDisplayMetrics().density;
  }

  private Bitmap roundBitmap(BitmapPool pool, Bitmap source) {
    if (source == null) {
      return null;
    }
    // A pooled bitmap of the same size is reused when one is available, and otherwise a new one is
    // allocated.
    Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    if (result == null) {
      result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    }

    Canvas canvas = new Canvas(result);
    Paint paint = new Paint();
    paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    paint.setAntiAlias(true);
    RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
    // The clamped shader paints the source only inside the rounded rectangle, so pixels outside
    // the corner arcs are not drawn.
    canvas.drawRoundRect(rectF, radius, radius, paint);
    return result;
  }

  @Override
  protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
    Bitmap cropped = super.transform(pool, toTransform, outWidth, outHeight);
    return roundBitmap(pool, cropped);
  }
}
