// Stand-in for SimpleCropView's CropCallback (com.isseiaoki:simplecropview), which the registry doesn't serve.
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

/**
 * Gets, on the main thread, the bitmap cut by {@code CropImageView.crop(uri).execute(..)}.
 */
public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError(Throwable e);
}
