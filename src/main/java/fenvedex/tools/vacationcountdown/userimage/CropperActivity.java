/*
 * Lets the user pick a gallery image, rotate it, crop it to the screen's aspect ratio and save the
 * result as a new JPEG entry in MediaStore. On a fresh start onCreate opens the picker, and
 * onActivityResult loads the chosen Uri into the crop view. The Done button checks storage
 * permissions, then checkAndCrop shows progress and starts an asynchronous crop. mCropCallback
 * saves the bitmap to a Uri from createNewUri, and mSaveCallback returns that Uri as the activity
 * result and finishes. The picked Uri in mSourceUri is the shared state, and it is kept across
 * recreation through the saved-instance bundle.
 */
package fenvedex.tools.vacationcountdown.userimage;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;
import com.isseiaoki.simplecropview.util.Logger;

import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import fenvedex.tools.vacationcountdown.ProgressDialogFragment;
import fenvedex.tools.vacationcountdown.R;

public class CropperActivity extends Activity {
    /**
     * Marks the picker request so that onActivityResult can recognise its result.
     */
    private static final int REQUEST_IMAGE_CODE = 111;
    private static final String IMAGE_PATH_KEY = "imagePath";
    /**
     * Tag under which showProgress adds the progress fragment and dismissProgress finds it again.
     */
    private static final String PROGRESS_DIALOG = "ProgressDialog";
    /**
     * Uri of the picked image; stays null until a pick succeeds or a saved state restores it. Both
     * the crop and onSaveInstanceState read it.
     */
    private Uri mSourceUri;
    /**
     * One value drives both the compression and, through getMimeType, the file extension and MIME
     * type, so the saved bytes and the declared type match.
     */
    private final Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;

    /**
     * Greatest common divisor of two numbers (Euclid's algorithm).
     */
    private class GCD {
        int gcd(int a, int b) {
            int temp;
            while (b != 0) {
                temp = a;
                a = b;
                b = temp % b;
            }
            return a;
        }
    }

    /**
     * Only failures are reported; a successful load needs no action because the crop view shows
     * the image itself.
     */
    private final LoadCallback mLoadCallback = new LoadCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(Throwable e) {
            Toast.makeText(CropperActivity.this, "The image could not be loaded", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Second stage of the Done chain: the cropped bitmap is saved to a freshly inserted MediaStore
     * Uri, and the progress dialog stays up until mSaveCallback runs.
     */
    private final CropCallback mCropCallback = new CropCallback() {
        @Override
        public void onSuccess(Bitmap cropped) {
            mCropView.save(cropped)
                    .compressFormat(mCompressFormat)
                    .execute(createSaveUri(), mSaveCallback);
        }

        @Override
        public void onError(Throwable e) {
            // The save stage will not run, so the progress dialog must be removed here.
            dismissProgress();
            Log.e("Cropper", "crop failed", e);
            Toast.makeText(CropperActivity.this, "The image could not be cropped", Toast.LENGTH_LONG).show();
        }
    };

    private final SaveCallback mSaveCallback = new SaveCallback() {
        @Override
        public void onSuccess(Uri outputUri) {
            dismissProgress();
            // Hands the saved image's Uri back to the caller and closes the activity.
            sendResult(outputUri);
        }

        @Override
        public void onError(Throwable e) {
            dismissProgress();
            Log.e("Cropper", "save failed", e);
            Toast.makeText(CropperActivity.this, "The image could not be saved", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Used both for the direct write request and for the request made from showDialog's button, so
     * both results arrive in the same case.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 123;
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 124;
    private CropImageView mCropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cropper);

        Log.d("vc37x", "cropper act called");

        // Adjust aspect ratio for user screen
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;
        GCD gcd = new GCD();
        // Example: a 1080x2400 screen gives gcd(2400, 1080): 2400 % 1080 = 240, 1080 % 240 = 120,
        // 240 % 120 = 0, so 120. That yields a height ratio of 20 and a width ratio of 9.
        int divisor = gcd.gcd(screenHeight, screenWidth);
        int ratioHeight = screenHeight / divisor;
        int ratioWidth = screenWidth / divisor;

        mCropView = findViewById(R.id.cropImageView);
        // The arguments go width first, so the crop frame keeps the screen's portrait or landscape
        // shape.
        mCropView.setCustomRatio(ratioWidth, ratioHeight);
        // Initialize components of the app
        final ImageButton pickButton = findViewById(R.id.buttonPickImage);
        pickButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Log.d("vc37x", "pickImage");
                        pickImage();
                    }
                });
        ImageButton rotateLeft = findViewById(R.id.buttonRotateLeft);
        rotateLeft.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);  // Rotate 90 degrees anti-clockwise
                    }
                }
        );

        ImageButton rotateRight = findViewById(R.id.buttonRotateRight);
        rotateRight.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);  // Rotate 90 degrees clockwise
                    }
                }
        );

        ImageButton doneButton = findViewById(R.id.buttonDone);
        doneButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Cropping starts directly only when both read and write are held. From
                        // API 33 the write check does not pass, so this path goes through
                        // askForPermission, which then calls checkAndCrop.
                        if (ContextCompat.checkSelfPermission(CropperActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(CropperActivity.this,
                                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        ) {
                            askForPermission();
                        } else {
                            checkAndCrop();
                        }
                    }
                }
        );
        // Restore path: getString returns null when no image had been picked, and Uri.parse then
        // throws NullPointerException. The catch leaves the crop view empty.
        if (null != savedInstanceState) {
            try {
                mSourceUri = Uri.parse(savedInstanceState.getString(IMAGE_PATH_KEY));
                mCropView.load(mSourceUri).execute(mLoadCallback);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        } else {
            // A fresh start opens the gallery picker at once.
            pickImage();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a picked image is saved, which is why the restore path has to handle a missing key.
        if (null != mSourceUri) {
            outState.putString(IMAGE_PATH_KEY, mSourceUri.toString());
        }
        super.onSaveInstanceState(outState);
    }

    private void askForPermission() {
        // Below API 33 READ_EXTERNAL_STORAGE is requested first (code 78); once it is held,
        // checkAndCrop asks for write access.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 78);
            } else {
                checkAndCrop();
            }
        } else {
            checkAndCrop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        Log.d("vc37x", "onActResult");
        // finish() only schedules the close and execution continues into the switch; the null
        // check there covers a result that carries no intent.
        if (Activity.RESULT_OK != resultCode) {
            finish();
        }
        switch (requestCode) {
            case REQUEST_IMAGE_CODE:
                if (result != null) {
                    // The same Uri later serves as the crop source in checkAndCrop and is what
                    // onSaveInstanceState keeps.
                    mSourceUri = result.getData();
                    mCropView.load(mSourceUri)
                            .execute(mLoadCallback);
                }
                break;
            default:
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        Log.d("vc37x", "permission result");
        switch (requestCode) {
            // The read request (78) and the write request, direct or from the rationale dialog.
            case 78:
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                // An empty grantResults array counts as a denial and shows the toast. After the
                // read grant, checkAndCrop moves on to request write access; after the write
                // grant, it crops.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        checkAndCrop();
                    } catch (Exception e) {
                        Log.e("error", e.getMessage());
                    }
                } else {
                    Toast.makeText(CropperActivity.this, "Access denied, change app permissions", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * When write permission is held, or from API 33 on, where it can no longer be granted and
     * MediaStore needs none, this shows progress and crops asynchronously. Otherwise it requests
     * write permission, showing an explanation first if the system advises one.
     */
    private void checkAndCrop() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The dialog's positive button requests write access with
                // MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, so its result reaches the same
                // case as the direct request.
                showDialog("You need this permission to save your image.", CropperActivity.this
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        } else {
            showProgress();
            // Crops the image loaded from mSourceUri off the main thread; the result flows into
            // mCropCallback and then into mSaveCallback.
            mCropView.crop(mSourceUri).execute(mCropCallback);
        }
    }

    private void pickImage() {
        Log.d("vc37x", "inside pickimage");
        // Lists external images; the choice comes back to onActivityResult under
        // REQUEST_IMAGE_CODE.
        final Intent intent = new Intent(Intent.ACTION_PICK, Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_IMAGE_CODE);
    }

    /**
     * Returns the "vacationcountdown" folder under the external storage root, creating it if it is
     * missing. Returns an empty string when either the root or the folder cannot be written to.
     */
    private static String getDirPath() {
        String dirPath = "";
        boolean isSDCardExist = false;
        File imageDir = null;
        File extStorageDir = Environment.getExternalStorageDirectory();
        if (extStorageDir.canWrite()) {
            isSDCardExist = true;
        }
        if (isSDCardExist) {
            imageDir = new File(extStorageDir.getPath() + "/vacationcountdown");
        }
        if (imageDir != null) {
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }
            if (imageDir.canWrite()) {
                dirPath = imageDir.getPath();
            }
        }
        return dirPath;
    }

    /**
     * JPEG maps to "jpeg" and every other format to "png". The result is used as both the file
     * extension and the MIME subtype.
     */
    private static String getMimeType(Bitmap.CompressFormat format) {
        Logger.i("getMimeType CompressFormat = " + format);
        switch (format) {
            case JPEG:
                return "jpeg";
            case PNG:
            default:
                return "png";
        }
    }

    /**
     * Builds a timestamped name of the form "scv" + yyyyMMdd_HHmmss + extension and inserts a
     * MediaStore row for it. The ContentValues carry no file path, so the directory path only
     * serves the size lookup below. Two saves in the same second get the same title and name.
     */
    private static Uri createNewUri(Context context, Bitmap.CompressFormat format) {
        long currentTimeMillis = System.currentTimeMillis();
        Date today = new Date(currentTimeMillis);
        Format formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String title = formatter.format(today);
        String dirPath = getDirPath();
        String fileName = "scv" + title + "." + getMimeType(format);
        String path = dirPath + "/" + fileName;
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(Images.Media.TITLE, title);
        values.put(Images.Media.DISPLAY_NAME, fileName);
        values.put(Images.Media.MIME_TYPE, "image/" + getMimeType(format));
        // MediaStore date columns are in seconds, so the milliseconds are divided by 1000.
        long dateSeconds = currentTimeMillis / 1000;
        values.put(Images.Media.DATE_ADDED, dateSeconds);
        values.put(Images.Media.DATE_MODIFIED, dateSeconds);
        // SIZE is recorded only when a file already exists at the built path.
        if (file.exists()) {
            values.put(Images.Media.SIZE, file.length());
        }
        ContentResolver resolver = context.getContentResolver();
        // insert can return null; saving to it then fails and mSaveCallback reports the error.
        Uri uri = resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        Logger.i("SaveUri = " + uri);
        return uri;
    }

    /**
     * Returns true only when the query yields a cursor that has at least one row.
     */
    private static boolean checkURIResource(final Context context, final Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        return null != cursor && cursor.moveToFirst();
    }

    /**
     * Each call inserts a new MediaStore row, so every crop produces its own output entry.
     */
    private Uri createSaveUri() {
        return createNewUri(CropperActivity.this, mCompressFormat);
    }

    /**
     * The caller receives the output Uri as the data of a RESULT_OK intent.
     */
    private void sendResult(final Uri uri) {
        Intent intent = new Intent();
        intent.setData(uri);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The context is cast to Activity, so it must be one. The request always uses the write
     * request code, whatever permission is passed in. Cancelling the dialog sends no request, so
     * nothing is cropped until Done is pressed again.
     */
    private void showDialog(String msg, Context context, String permission) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission necessary");
        // The caller's text is followed by " permission is necessary" in the shown message.
        alertBuilder.setMessage(msg + " permission is necessary");
        alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    private void showProgress() {
        final ProgressDialogFragment fragment = ProgressDialogFragment.getInstance();
        // commitAllowingStateLoss lets the dialog be added even after the activity's state has
        // been saved, where a plain commit would throw.
        getFragmentManager()
                .beginTransaction()
                .add(fragment, PROGRESS_DIALOG)
                .commitAllowingStateLoss();
    }

    /**
     * Does nothing when no progress fragment is found under the tag, so it can run in every
     * callback without first checking whether progress was shown.
     */
    private void dismissProgress() {
        final FragmentManager manager = getFragmentManager();
        if (manager == null) {
            return;
        }
        final ProgressDialogFragment fragment = (ProgressDialogFragment)
                manager.findFragmentByTag(PROGRESS_DIALOG);
        if (fragment != null) {
            getFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }
    }
}
