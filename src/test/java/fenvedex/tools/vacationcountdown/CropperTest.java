/*
 * Robolectric tests of CropperActivity: picking an image, rotating it, cropping it to the 9:16
 * ratio of the configured screen, saving it as JPEG and handing back the saved Uri, plus the
 * cancelled and failing paths. The content resolver shadow serves the picked PNG and sends the
 * JPEG written to the first MediaStore row into saved, which is served back when that row is read.
 * startAndPick and done drive a test through the pick and the done press. settle polls because the
 * cropper finishes its work off the main thread.
 */
package fenvedex.tools.vacationcountdown;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import fenvedex.tools.vacationcountdown.userimage.CropperActivity;

/**
 * A 9:16 screen: the cropper cuts the picked 400x200 image to 9:16. Robolectric's fake MediaStore
 * adds the row; the picked image and the first row's content are registered streams.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropperTest {
    private final Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
    private final Uri firstRow = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
    /**
     * Collects every byte written to the first row and is never reset within a test.
     */
    private final ByteArrayOutputStream saved = new ByteArrayOutputStream();
    private final ByteArrayOutputStream png = new ByteArrayOutputStream();
    private ShadowContentResolver resolver;

    @Before
    public void setUp() {
        // Encoded once. Each open of picked gets a fresh stream over these bytes, so repeated
        // reads all see the full image.
        Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        resolver.registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        resolver.registerOutputStream(firstRow, saved);
        // Reading the first row yields the bytes written to it so far.
        resolver.registerInputStreamSupplier(firstRow, () -> new ByteArrayInputStream(saved.toByteArray()));
        // Granted for every test; the Android 13 test takes them back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
    }

    /** Starts the cropper, which asks to pick an image, and answers that request. */
    private CropperActivity startAndPick(Intent start, int resultCode) throws InterruptedException {
        CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class, start).setup().get();
        Intent pick = shadowOf(cropper).getNextStartedActivity();
        // The cropper must ask for an image from the external images collection.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(cropper).receiveResult(pick, resultCode,
                resultCode == RESULT_OK ? new Intent().setData(picked) : null);
        ImageView cropView = cropper.findViewById(R.id.cropImageView);
        // Ready once the image is shown, or once the cropper gives up and finishes.
        settle(() -> cropper.isFinishing() || cropView.getDrawable() != null);
        return cropper;
    }

    /** Presses done and checks that a JPEG of that size was saved to the Uri handed back. */
    private void done(CropperActivity cropper, int width, int height) throws InterruptedException {
        cropper.findViewById(R.id.buttonDone).performClick();
        settle(cropper::isFinishing);
        assertEquals(RESULT_OK, shadowOf(cropper).getResultCode());
        assertEquals(firstRow, shadowOf(cropper).getResultIntent().getData());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, which is enough for the MIME type and the dimensions.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(width + "x" + height, options.outWidth + "x" + options.outHeight);
    }

    /** The cropper works on a background thread and answers on the main looper. */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 seconds. On timeout it returns quietly and leaves
        // the failure to the caller's checks.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void ownImageFromSettings1IsRotatedCroppedSavedAndStored() throws Exception {
        Settings1 settings = Robolectric.buildActivity(Settings1.class).setup().get();
        // The change control starts the cropper for a result.
        settings.findViewById(R.id.change).performClick();
        Intent crop = shadowOf(settings).getNextStartedActivity();
        assertEquals(CropperActivity.class.getName(), crop.getComponent().getClassName());

        CropperActivity cropper = startAndPick(crop, RESULT_OK);
        // Rotating first makes the 400x200 image 200x400. The largest 9:16 frame in it is 200 wide
        // and 200 * 16 / 9 = 355.6 high, saved as 356.
        cropper.findViewById(R.id.buttonRotateRight).performClick();
        // Turned upright (200x400) first, then the largest 9:16 frame.
        done(cropper, 200, 356);

        // Hands the cropper's result back to Settings1 as the reply to its crop request. Settings1
        // then stores the Uri for countdown 1 and sets userImageSet.
        shadowOf(settings).receiveResult(crop, RESULT_OK, shadowOf(cropper).getResultIntent());
        SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(settings);
        assertEquals(firstRow.toString(), sP.getString("backgroundImageCD1", null));
        assertTrue(sP.getBoolean("userImageSet", false));
    }

    @Test
    public void unrotatedImageIsCutToTheScreenRatio() throws Exception {
        CropperActivity cropper = startAndPick(new Intent(RuntimeEnvironment.getApplication(), CropperActivity.class), RESULT_OK);
        // Unrotated, the full 200 px height stays and the width is 200 * 9 / 16 = 112.5, saved as
        // 113.
        done(cropper, 113, 200);
    }

    @Test
    public void cancelledPickFinishesWithoutResult() throws Exception {
        CropperActivity cropper = startAndPick(new Intent(RuntimeEnvironment.getApplication(), CropperActivity.class), RESULT_CANCELED);
        assertTrue(cropper.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(cropper).getResultCode());
        // A cancelled pick hands back neither data nor a Uri.
        assertNull(shadowOf(cropper).getResultIntent());
    }

    @Test
    public void onAndroid13AndUpDoneCropsWithoutTheStoragePermissions() throws Exception {
        // From API 33 on neither legacy storage permission can be granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        // With both permissions denied, done still saves the same 113x200 JPEG.
        CropperActivity cropper = startAndPick(new Intent(RuntimeEnvironment.getApplication(), CropperActivity.class), RESULT_OK);
        done(cropper, 113, 200);
    }

    @Test
    public void aFailedCropOrSaveClosesTheProgressAndSaysSo() throws Exception {
        // The picked image loads (two reads), then cannot be read again for the crop.
        AtomicInteger reads = new AtomicInteger();
        // Registering picked again replaces the earlier supplier. The counter is shared by every
        // stream this supplier makes.
        resolver.registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(
                reads.incrementAndGet() <= 2 ? png.toByteArray() : new byte[0]));
        failAtDone("The image could not be cropped");

        // Restores full reads so that this round gets past the crop and fails at the save instead.
        resolver.registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        // Every write throws, so no JPEG can be written to the first row.
        resolver.registerOutputStreamSupplier(firstRow, () -> new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("disk full");
            }
        });
        failAtDone("The image could not be saved");
    }

    private void failAtDone(String message) throws InterruptedException {
        CropperActivity cropper = startAndPick(new Intent(RuntimeEnvironment.getApplication(), CropperActivity.class), RESULT_OK);
        cropper.findViewById(R.id.buttonDone).performClick();
        // Waits for this exact text, not just any toast, because the first round's toast is still
        // the latest one when the second round starts.
        settle(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        // One more pass over the main looper before checking that the dialog fragment is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // No progress dialog fragment may remain after the failure.
        assertNull(cropper.getFragmentManager().findFragmentByTag("ProgressDialog"));
        // A failure leaves the cropper open.
        assertFalse(cropper.isFinishing());
    }
}
