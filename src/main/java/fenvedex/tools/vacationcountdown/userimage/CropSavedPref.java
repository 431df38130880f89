/*
 * Reads and writes per-index image location strings in the app's default shared preferences. The
 * key is "backgroundImageCD" followed by the index, so index 2 uses "backgroundImageCD2". A key
 * that was never written reads back as an empty string.
 */
package fenvedex.tools.vacationcountdown.userimage;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.preference.PreferenceManager;

public class CropSavedPref {
    private static final String PREF_BACKGROUND_IMAGE_PATH = "backgroundImageCD";

    public static String getStoredImagePath(Context context, int index) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString (
                PREF_BACKGROUND_IMAGE_PATH + index,
                ""
        );
    }

    public static String getStoredImagePath(int index) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(null);
        return pref.getString (
                PREF_BACKGROUND_IMAGE_PATH + index,
                ""
        );
    }

    public static void setStoredImagePath(Context context, int index, Uri uri) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Stores the Uri's string form, which is the same text the String overload below writes as
        // given. apply() writes to disk asynchronously, but later reads in the same process
        // already see the new value.
        pref.edit().putString(
                PREF_BACKGROUND_IMAGE_PATH + index,
                uri.toString()
        ).apply();
    }

    public static void setStoredImagePath(Context context, int index, String uri) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString(
                PREF_BACKGROUND_IMAGE_PATH + index,
                uri
        ).apply();
    }
}
