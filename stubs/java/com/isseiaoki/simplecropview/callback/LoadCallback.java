// Stand-in for SimpleCropView's LoadCallback (com.isseiaoki:simplecropview), which the registry doesn't serve.
package com.isseiaoki.simplecropview.callback;

/**
 * Told on the main thread when {@code CropImageView.load(uri).execute(..)} has shown the image.
 */
public interface LoadCallback {
    void onSuccess();

    void onError(Throwable e);
}
