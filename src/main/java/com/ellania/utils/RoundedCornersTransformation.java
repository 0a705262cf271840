package com.ellania.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * 设置圆角
 */
public class RoundedCornersTransformation extends com.bumptech.glide.c.d.a.r {

  private float radius = 0f;

  public RoundedCornersTransformation(int px) {
    radius = px * Resources.getSystem().getDisplayMetrics().density;
  }

  private Bitmap roundBitmap(com.bumptech.glide.c.b.a.e pool, Bitmap source) {
    if (source == null) {
      return null;
    }
    Bitmap result = pool.a(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    if (result == null) {
      result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    }

    Canvas canvas = new Canvas(result);
    Paint paint = new Paint();
    paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    paint.setAntiAlias(true);
    RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
    canvas.drawRoundRect(rectF, radius, radius, paint);
    return result;
  }

  @Override
  protected Bitmap a(com.bumptech.glide.c.b.a.e pool, Bitmap toTransform, int outWidth, int outHeight) {
    Bitmap bm1 = super.a(pool, toTransform, outWidth, outHeight);
    Bitmap bitmap = roundBitmap(pool, bm1);
    return bitmap;
  }
}
