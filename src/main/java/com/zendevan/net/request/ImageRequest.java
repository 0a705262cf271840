/*
 * Fetches an image with a GET and shows it in an ImageView. The body is decoded into a Bitmap,
 * which is set on the view through the manager's handler, and the response is then handed to a
 * ResponseDispatcher for the callback. On a transport failure the error resource is shown instead,
 * and the dispatcher reports the failure.
 */
package com.zendevan.net.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.zendevan.callback.ResponseCallback;
import com.zendevan.callback.ResponseDispatcher;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class ImageRequest extends GetRequest {

  private ImageView imageView;
  private int errorResId;

  public ImageRequest(String url, String tag, Map<String, String> params,
      Map<String, String> headers, ImageView imageView, int errorResId) {
    super(url, tag, params, headers);
    this.imageView = imageView;
    this.errorResId = errorResId;
  }

  private void showErrorImage( ) {
    manager.getHandler().post(new Runnable() {
      @Override public void run() {
        imageView.setImageResource(errorResId);
      }
    });
  }

  /**
   * Sends through okHttpClient directly rather than manager.execute, with decoding done in its own
   * Callback.
   */
  @Override public void enqueue(final ResponseCallback callback) {
    final ResponseDispatcher responseDispatcher = new ResponseDispatcher(callback);

    prepare();

    okHttpClient.newCall(request).enqueue(new Callback() {
      @Override public void onResponse(Call call, Response response) {
        InputStream is = null;
        try {
          is = response.body().byteStream();
          // decodeStream returns null when the bytes are not a decodable image, and that null is
          // still posted to the view.
          final Bitmap bitmap = BitmapFactory.decodeStream(is);
          // View updates go through the handler because OkHttp's enqueue callbacks run off the
          // main thread.
          manager.getHandler().post(new Runnable() {
            @Override public void run() {
              imageView.setImageBitmap(bitmap);
            }
          });
          responseDispatcher.onResponse(call, response);
        } finally {
          // The stream is closed whether decoding and dispatch finish or throw.
          try {
            if (is != null) {
              is.close();
            }
          } catch (IOException e) {
            // close failures are ignored
          }
        }
      }

      @Override public void onFailure(Call call, IOException e) {
        // The error image is posted before the callback learns of the failure.
        showErrorImage();
        responseDispatcher.onFailure(call, e);
      }
    });
  }
}
