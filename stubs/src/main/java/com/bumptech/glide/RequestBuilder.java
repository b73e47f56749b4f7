// Stand-in for com.bumptech.glide.RequestBuilder: decodes the model into a Bitmap (local sources at
// once, http(s) URLs on a background thread) and sets it on the ImageView; the error drawable (or
// placeholder) shows when decoding fails.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class RequestBuilder {
    private final Context context;
    private final Object model;
    private int placeholderId;
    private int errorId;
    private boolean circle;

    RequestBuilder(Context context, Object model) {
        this.context = context;
        this.model = model;
    }

    public RequestBuilder placeholder(int resourceId) { placeholderId = resourceId; return this; }

    public RequestBuilder error(int resourceId) { errorId = resourceId; return this; }

    public RequestBuilder circleCrop() { circle = true; return this; }

    /**
     * Does nothing in this stub; in Glide, centerCrop and fitCenter scale the image to fit the
     * view.
     */
    public RequestBuilder centerCrop() { return this; }

    public RequestBuilder fitCenter() { return this; }

    /**
     * Here local models decode on the calling thread, and nothing is cached or cancelled. Glide
     * decodes off the main thread, caches results and cancels an earlier load into the same view.
     */
    public ImageView into(ImageView view) {
        if (placeholderId != 0) view.setImageResource(placeholderId);
        if (model instanceof Integer) {
            view.setImageResource((Integer) model);
            return view;
        }
        if (model instanceof Drawable) {
            view.setImageDrawable((Drawable) model);
            return view;
        }
        String text = model == null ? null : model.toString();
        if (text != null && (text.startsWith("http://") || text.startsWith("https://"))) {
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                Bitmap bitmap = null;
                try (InputStream in = new URL(text).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    Log.w("Glide", "Load failed for " + text + ": " + e);
                }
                Bitmap result = bitmap;
                main.post(() -> show(view, result));
            }, "glide-load").start();
            return view;
        }
        show(view, decodeLocal());
        return view;
    }

    private Bitmap decodeLocal() {
        try {
            if (model instanceof Bitmap) return (Bitmap) model;
            if (model instanceof File) return BitmapFactory.decodeFile(((File) model).getPath());
            if (model instanceof Uri) {
                try (InputStream in = context.getContentResolver().openInputStream((Uri) model)) {
                    return BitmapFactory.decodeStream(in);
                }
            }
            if (model instanceof String) {
                String s = (String) model;
                if (s.startsWith("content:") || s.startsWith("file:") || s.startsWith("android.resource:")) {
                    try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(s))) {
                        return BitmapFactory.decodeStream(in);
                    }
                }
                return BitmapFactory.decodeFile(s);
            }
        } catch (Exception e) {
            Log.w("Glide", "Load failed for " + model + ": " + e);
        }
        return null;
    }

    private void show(ImageView view, Bitmap bitmap) {
        if (bitmap == null) {
            if (errorId != 0) view.setImageResource(errorId);
            else if (placeholderId != 0) view.setImageResource(placeholderId);
            return;
        }
        view.setImageBitmap(circle ? circle(bitmap) : bitmap);
    }

    /**
     * Keeps the top-left square of the source at full size; Glide's circleCrop centres the image
     * and scales it to the view.
     */
    private static Bitmap circle(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }
}
