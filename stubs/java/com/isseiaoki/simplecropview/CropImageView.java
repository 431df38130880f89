// Stand-in for SimpleCropView's CropImageView (com.isseiaoki:simplecropview), which the registry doesn't serve:
// shows a picked image, rotates it, cuts its largest centred frame of a set ratio and saves that.
package com.isseiaoki.simplecropview;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Decoding, cropping and saving run one after another on a worker thread; every callback is told
 * on the main thread.
 */
public class CropImageView extends ImageView {
    // Larger images are decoded subsampled, so that a photo's bitmap fits in memory.
    private static final int MAX_SIDE = 2048;
    /**
     * This stub fixes the quality at 90, while SimpleCropView's SaveRequest also offers
     * compressQuality to set it.
     */
    private static final int COMPRESS_QUALITY = 90;
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mRatioWidth;
    private int mRatioHeight;
    private int mDegrees;
    private Bitmap mBitmap;

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        private final int mValue;

        RotateDegrees(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Width to height of the cut frame; without one the whole image is kept.
     */
    public void setCustomRatio(int ratioWidth, int ratioHeight) {
        mRatioWidth = ratioWidth;
        mRatioHeight = ratioHeight;
    }

    public void rotateImage(RotateDegrees degrees) {
        mDegrees = (mDegrees + degrees.getValue() + 360) % 360;
        if (mBitmap != null) {
            setImageBitmap(rotate(mBitmap, mDegrees));
        }
    }

    public LoadRequest load(Uri uri) {
        return new LoadRequest(uri);
    }

    public CropRequest crop(Uri uri) {
        return new CropRequest(uri);
    }

    public SaveRequest save(Bitmap bitmap) {
        return new SaveRequest(bitmap);
    }

    public class LoadRequest {
        private final Uri mUri;

        LoadRequest(Uri uri) {
            mUri = uri;
        }

        public void execute(final LoadCallback callback) {
            // A new image starts unrotated.
            mDegrees = 0;
            runInBackground(() -> {
                Bitmap bitmap = decode(mUri);
                return () -> {
                    mBitmap = bitmap;
                    setImageBitmap(rotate(bitmap, mDegrees));
                    callback.onSuccess();
                };
            }, callback::onError);
        }
    }

    public class CropRequest {
        private final Uri mUri;

        CropRequest(Uri uri) {
            mUri = uri;
        }

        /**
         * Decodes the image at the uri, turns it as shown and hands over its largest centred frame
         * of the custom ratio.
         */
        public void execute(final CropCallback callback) {
            final int degrees = mDegrees;
            final int ratioWidth = mRatioWidth;
            final int ratioHeight = mRatioHeight;
            // SimpleCropView lets the user drag and resize a crop frame on screen, but this stub
            // draws no frame and always cuts the largest centred frame of the ratio. For example,
            // a 4000x3000 image at 1:1 gives 4000*1 > 3000*1, so the width becomes 3000 and the
            // cut starts at x = (4000 - 3000) / 2 = 500.
            runInBackground(() -> {
                Bitmap image = rotate(decode(mUri), degrees);
                int width = image.getWidth();
                int height = image.getHeight();
                if (ratioWidth > 0 && ratioHeight > 0) {
                    if ((long) width * ratioHeight > (long) height * ratioWidth) {
                        width = Math.max(1, Math.round((float) height * ratioWidth / ratioHeight));
                    } else {
                        height = Math.max(1, Math.round((float) width * ratioHeight / ratioWidth));
                    }
                }
                Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2,
                        (image.getHeight() - height) / 2, width, height);
                return () -> callback.onSuccess(cropped);
            }, callback::onError);
        }
    }

    public class SaveRequest {
        private final Bitmap mImage;
        private Bitmap.CompressFormat mFormat = Bitmap.CompressFormat.PNG;

        SaveRequest(Bitmap bitmap) {
            mImage = bitmap;
        }

        public SaveRequest compressFormat(Bitmap.CompressFormat format) {
            mFormat = format;
            return this;
        }

        public void execute(final Uri uri, final SaveCallback callback) {
            runInBackground(() -> {
                try (OutputStream out = getContext().getContentResolver().openOutputStream(uri)) {
                    if (out == null || !mImage.compress(mFormat, COMPRESS_QUALITY, out)) {
                        throw new IOException("Cannot save the image to " + uri);
                    }
                }
                return () -> callback.onSuccess(uri);
            }, callback::onError);
        }
    }

    /**
     * Runs the work on the worker thread, then on the main thread either the Runnable it returns
     * or onError with what it threw.
     */
    private void runInBackground(final Callable<Runnable> work, final Consumer<Throwable> onError) {
        sExecutor.execute(() -> {
            Runnable done;
            try {
                done = work.call();
            } catch (Throwable e) {
                mHandler.post(() -> onError.accept(e));
                return;
            }
            mHandler.post(done);
        });
    }

    private Bitmap decode(Uri uri) throws IOException {
        final ContentResolver resolver = getContext().getContentResolver();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        final Bitmap bitmap;
        try (InputStream in = resolver.openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode the image at " + uri);
        }
        return bitmap;
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        final Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
