// Stand-in for SimpleCropView's SaveCallback (com.isseiaoki:simplecropview), which the registry doesn't serve.
package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

/**
 * Gets, on the main thread, the Uri written by {@code CropImageView.save(bitmap)...execute(uri, ..)}.
 */
public interface SaveCallback {
    void onSuccess(Uri outputUri);

    void onError(Throwable e);
}
