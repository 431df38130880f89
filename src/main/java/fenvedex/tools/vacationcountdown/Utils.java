/*
 * Static helpers for the countdown app: screen metrics and dp conversion, network checks, a
 * name-entry dialog, status bar styling, background theming, locale-based date formats and
 * language codes, and messaging topic subscription. The largest part computes notification times.
 * Each getAlarm wrapper passes a fixed code to calculateAlarmTime. That method rebuilds the
 * departure date and time from default SharedPreferences keys that end in a trip-specific suffix,
 * then subtracts the period chosen by the code. The savePreferences overloads write to the same
 * default preferences, which showDialog and subscribeNotificationTopic use to store values.
 */
package fenvedex.tools.vacationcountdown;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import fenvedex.tools.vacationcountdown.userimage.CenterCropDrawable;
import fenvedex.tools.vacationcountdown.userimage.CropSavedPref;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;

public class Utils {

    /**
     * Reads the default display's metrics through the window service; the result is in pixels.
     */
    public static int getDeviceWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Returns false when there is no connectivity service or no active network; a network that is
     * still connecting counts as connected.
     */
    public static boolean isConnectedToNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (cm != null) {
            NetworkInfo nw = cm.getActiveNetworkInfo();
            isConnected = nw != null && nw.isConnectedOrConnecting();
        }
        return isConnected;
    }

    //Dialog to input a new name, which is shown in the given TextView and stored
    public static void showDialog(Context context, String names, TextView nameText) {

        View inflaterView = LayoutInflater.from(context).inflate(R.layout.user_input_dialog_box, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Dialog1);
        builder.setView(inflaterView);
        final EditText userInputDialogEditText = inflaterView.findViewById(R.id.userInputDialog);
        // Prefills the field with the current name, so pressing Save without editing keeps it.
        userInputDialogEditText.setText(names);

        // The dialog is not cancelable, so only Save or Cancel closes it. Save updates the
        // TextView and stores the text as a string under "name".
        builder.setCancelable(false).setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                nameText.setText(userInputDialogEditText.getText().toString());
                //store their name for future use
                savePreferences("name", userInputDialogEditText.getText().toString(), context);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

        //Size the dialog relative to the screen: full width, height divided by 2.5
        Double height = Utils.getDeviceHeight(context) / 2.5;
        // Example: a 2000 px tall screen gives 800.0, which is truncated to an 800 px height; the
        // width is the full screen width.
        int ah = height.intValue();
        int aw = Utils.getDeviceWidth(context);
        alert.getWindow().setLayout(aw, ah);
        alert.getWindow().setGravity(Gravity.CENTER);

    }

    //set the alarms-----------------------
    public static long getAlarm24Hours(Context context, String sharedPrefAddOn) {
        // Each wrapper only maps its period to a code for calculateAlarmTime, and the codes are
        // not in time order: 9 is one hour and 8 is five hours.
        return calculateAlarmTime(sharedPrefAddOn, 1, context);
    }

    public static long getAlarm1Hour(Context context, String sharedPrefAddOn) {
        return calculateAlarmTime(sharedPrefAddOn, 9, context);
    }

    public static long getAlarm7Days(Context context, String sharedPrefAddOn) {
        return calculateAlarmTime(sharedPrefAddOn, 3, context);
    }

    public static long getAlarm3Days(Context context, String sharedPrefAddOn) {
        return calculateAlarmTime(sharedPrefAddOn, 2, context);
    }

    public static long getAlarm10Days(Context context, String sharedPrefAddOn) {
        return calculateAlarmTime(sharedPrefAddOn, 4, context);
    }

    public static long getAlarm1Month(Context context, String sharedPrefAddOn) {
        return calculateAlarmTime(sharedPrefAddOn, 5, context);
    }

    public static long getAlarm2Months(Context context, String sharedPrefAddOn) {
        return calculateAlarmTime(sharedPrefAddOn, 6, context);
    }

    public static long getAlarm100Days(Context context, String sharedPrefAddOn) {
        return calculateAlarmTime(sharedPrefAddOn, 7, context);
    }

    public static long getAlarm5Hours(Context context, String sharedPrefAddOn) {
        return calculateAlarmTime(sharedPrefAddOn, 8, context);
    }

    public static long getAlarm3Months(Context context, String sharedPrefAddOn) {
        return calculateAlarmTime(sharedPrefAddOn, 10, context);
    }

    public static long getAlarm4Months(Context context, String sharedPrefAddOn) {
        return calculateAlarmTime(sharedPrefAddOn, 11, context);
    }

    public static long getAlarm5Months(Context context, String sharedPrefAddOn) {
        return calculateAlarmTime(sharedPrefAddOn, 12, context);
    }

    public static long getAlarm6Months(Context context, String sharedPrefAddOn) {
        return calculateAlarmTime(sharedPrefAddOn, 13, context);
    }

    public static long getAlarm7Months(Context context, String sharedPrefAddOn) {
        return calculateAlarmTime(sharedPrefAddOn, 14, context);
    }

    public static long getAlarm8Months(Context context, String sharedPrefAddOn) {
        return calculateAlarmTime(sharedPrefAddOn, 15, context);
    }

    public static long getAlarm9Months(Context context, String sharedPrefAddOn) {
        return calculateAlarmTime(sharedPrefAddOn, 16, context);
    }

    public static long getAlarm1Year(Context context, String sharedPrefAddOn) {
        return calculateAlarmTime(sharedPrefAddOn, 17, context);
    }

    public static long getAlarm300Days(Context context, String sharedPrefAddOn) {
        return calculateAlarmTime(sharedPrefAddOn, 18, context);
    }

    public static long getAlarm20Days(Context context, String sharedPrefAddOn) {
        return calculateAlarmTime(sharedPrefAddOn, 19, context);
    }

    public static long getAlarm40Days(Context context, String sharedPrefAddOn) {
        return calculateAlarmTime(sharedPrefAddOn, 20, context);
    }

    public static long getAlarm2Weeks(Context context, String sharedPrefAddOn) {
        return calculateAlarmTime(sharedPrefAddOn, 21, context);
    }

    //23h59m notification setting
    public static long getAlarm23h59m(Context context, String sharedPrefAddOn) {
        return calculateAlarmTime(sharedPrefAddOn, 99, context);
    }




    /**
     * Missing keys default to the current year, the first day of January, and the current hour and
     * minute. The stored month goes straight to Joda, which counts months from 1 to 12. An
     * out-of-range stored value makes the DateTime constructor throw.
     */
    public static long calculateAlarmTime(String sharedPrefAddOn, int timeToNotify, Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        int yearDefault = Calendar.getInstance().get(Calendar.YEAR);
        int hourDefault = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int minuteDefault = Calendar.getInstance().get(Calendar.MINUTE);

        int hour = sharedPref.getInt("triphour" + sharedPrefAddOn, hourDefault);
        int minute = sharedPref.getInt("tripmin" + sharedPrefAddOn, minuteDefault);
        DateTime departureTime = new DateTime(sharedPref.getInt("year" + sharedPrefAddOn, yearDefault),
                sharedPref.getInt("month" + sharedPrefAddOn, 1),
                sharedPref.getInt("day" + sharedPrefAddOn, 1),
                hour,
                minute
        );
        // This 24-hour value is the result for any code the switch does not list.
        DateTime addAlarm = departureTime.minus(Period.hours(24));
        // Example: for a departure at 10:30 on the 15th, code 1 gives 10:30 on the 14th and code 9
        // gives 9:30 on the 15th.
        switch (timeToNotify) {
            case 1:
                addAlarm = departureTime.minus(Period.hours(24));
                break;
            case 9:
                addAlarm = departureTime.minus(Period.hours(1));
                break;
            case 2:
                addAlarm = departureTime.minus(Period.days(3));
                break;
            case 3:
                addAlarm = departureTime.minus(Period.days(7));
                break;
            case 4:
                addAlarm = departureTime.minus(Period.days(10));
                break;
            case 5:
                // Month and year periods subtract calendar fields and clamp the day, so one month
                // before the 31st lands on the last day of a shorter previous month. Day and week
                // periods count whole calendar days.
                addAlarm = departureTime.minus(Period.months(1));
                break;
            case 6:
                addAlarm = departureTime.minus(Period.months(2));
                break;
            case 7:
                addAlarm = departureTime.minus(Period.days(100));
                break;
            case 8:
                addAlarm = departureTime.minus(Period.hours(5));
                break;
            case 10:
                addAlarm = departureTime.minus(Period.months(3));
                break;
            case 11:
                addAlarm = departureTime.minus(Period.months(4));
                break;
            case 12:
                addAlarm = departureTime.minus(Period.months(5));
                break;
            case 13:
                addAlarm = departureTime.minus(Period.months(6));
                break;
            case 14:
                addAlarm = departureTime.minus(Period.months(7));
                break;
            case 15:
                addAlarm = departureTime.minus(Period.months(8));
                break;
            case 16:
                addAlarm = departureTime.minus(Period.months(9));
                break;
            case 17:
                addAlarm = departureTime.minus(Period.years(1));
                break;
            case 18:
                addAlarm = departureTime.minus(Period.days(300));
                break;
            case 19:
                addAlarm = departureTime.minus(Period.days(20));
                break;
            case 20:
                addAlarm = departureTime.minus(Period.days(40));
                break;
            case 21:
                addAlarm = departureTime.minus(Period.weeks(2));
                break;
            case 99:
                //24 hours and one minute before departure time
                addAlarm = departureTime.minus(Period.hours(24)).minus(Period.minutes(1));
                break;
        }
        // Returns epoch milliseconds; converting to the system default zone keeps the same
        // instant.
        return addAlarm.toDateTime(DateTimeZone.forTimeZone(TimeZone.getDefault())).getMillis();
    }

    /**
     * Matches on Locale.toString(). So "de_DE" gets day-first dots, while a bare "de" with no
     * country falls back to month-first. The "ko" check has no underscore and also matches a bare
     * "ko". Unlisted locales, French included, get MM/dd/yyyy.
     */
    public static SimpleDateFormat setLocaleDateFormat(Locale locale) {
        SimpleDateFormat format;
        format = new SimpleDateFormat("MM/dd/yyyy");
        if (locale.toString().startsWith("de_")) {
            format = new SimpleDateFormat("dd.MM.yyyy");
        } else if (locale.toString().startsWith("es_")) {
            format = new SimpleDateFormat("dd/MM/yyyy");
        } else if (locale.toString().startsWith("ja_")) {
            format = new SimpleDateFormat("yyyy/MM/dd");
        } else if (locale.toString().startsWith("ko")) {
            format = new SimpleDateFormat("yyyy/MM/dd");
        } else if (locale.toString().startsWith("pt_")) {
            format = new SimpleDateFormat("dd/MM/yyyy");
        }
        return format;
    }

    /**
     * All three overloads write one key to the default SharedPreferences. apply() updates the
     * in-memory values at once and writes to disk in the background, so a read right after sees
     * the new value.
     */
    public static void savePreferences(String key,String value,Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor=pref.edit();
        editor.putString(key,value);
        editor.apply();
    }
    public static void savePreferences(String key,boolean value,Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor=pref.edit();
        editor.putBoolean(key,value);
        editor.apply();
    }
    public static void savePreferences(String key,int value,Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor=pref.edit();
        editor.putInt(key,value);
        editor.apply();
    }
    /**
     * Clearing the translucent flag and adding DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window draw
     * the status bar color set next.
     */
    public static void changeStatusBarColor(Activity act){
        Window window = act.getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(act,R.color.blacktrans50));
    }
    /**
     * Applies the same flags and the same color as changeStatusBarColor.
     */
    public static void setStatusBarColor(Activity act){
        Window window = act.getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(act,R.color.blacktrans50));
    }
    /**
     * Example: 16 dp at density 2.75 gives 44.0, which rounds to 44 px.
     */
    public static int dpToPx(Context context,int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
    /**
     * Adding 0.5 before the int cast rounds non-negative results: 45 px at density 2.75 is 16.36,
     * so it gives 16.
     */
    public static int pixelToDP(Context context,int pixels){
        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;
        // Divide the value by the density and round
        return (int) (pixels / scale + 0.5f);
    }
    //network
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Same test as isConnectedToNetwork: an active network that is connected or connecting.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
    //setup user background image
    public static void setupUserBG(int slot,Activity act,Context context){
        // getBackgroundTheme passes slot numbers 1 to 3. An empty stored path falls back to the
        // solid gray color.
        String imgPath= CropSavedPref.getStoredImagePath(context,slot);
        if(imgPath.isEmpty()){
            act.getWindow().setBackgroundDrawableResource(R.color.gray28);
        }
        else {
            Uri file=Uri.parse(imgPath);
            // The path is parsed as a Uri and read through the content resolver, so content URIs
            // work. Try-with-resources closes the stream, and a read failure also falls back to
            // gray.
            try (InputStream in=act.getContentResolver().openInputStream(file)) {
                Drawable img=Drawable.createFromStream(in,file.toString());
                act.getWindow().setBackgroundDrawable(img);
            }
            catch (IOException e){
                act.getWindow().setBackgroundDrawableResource(R.color.gray28);
            }
        }
    }
    /**
     * Maps pos 0, 1 or 2 to bgOne, bgTwo or bgThree and to image slot pos+1. Misc.setImgReferences
     * runs before Misc.setUserTheme resolves the drawable resource. For any other pos, the passed
     * theme is used as the resource id and the slot stays 0. Returns the resource id that was
     * used.
     */
    public static int getBackgroundTheme(Activity act,Context context,int theme,int pos,int bgOne, int bgTwo, int bgThree){
        Misc.setImgReferences();
        int slot=0;
        if(pos==0){
            theme=Misc.setUserTheme(bgOne);
            slot=1;
        }
        else if(pos==1){
            theme=Misc.setUserTheme(bgTwo);
            slot=2;
        }
        else if(pos==2){
            theme=Misc.setUserTheme(bgThree);
            slot=3;
        }
        // The chosen drawable is set center-cropped as the window background first, and it stays
        // unless a user image replaces it below.
        Drawable img= ContextCompat.getDrawable(context,theme);
        CenterCropDrawable bgCenterCrop= new CenterCropDrawable(img);
        act.getWindow().setBackgroundDrawable(bgCenterCrop);

        // When the selected value is 47, setupUserBG overrides that background with the image
        // stored for the slot, or with gray if there is none. Example: pos 1 with bgTwo 47 loads
        // slot 2.
        if(pos==0){
            if(bgOne==47){
                setupUserBG(slot,act,context);
            }
        }
        else if(pos==1){
            if(bgTwo==47){
                setupUserBG(slot,act,context);
            }
        }
        else if(pos==2){
            if(bgThree==47){
                setupUserBG(slot,act,context);
            }
        }
        return theme;
    }

    /**
     * Handy method to determine if the user is using a tablet or not.
     */
    public static boolean isTablet(Context context) {
        // Computes the diagonal in inches from pixels divided by physical dpi on each axis.
        // Example: 1080 by 2340 px at 400 dpi gives 2.7 and 5.85 inches, about 6.44 on the
        // diagonal, so the result is true. Any error is logged and treated as not a tablet.
        try {
            // Compute screen size
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float screenWidth = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) +
                    Math.pow(screenHeight, 2));
            // Tablet devices should have a screen size of at least 6 inches
            return size >= 6;
        } catch (Throwable t) {
            Log.e("Failed to compute", t.toString());
            return false;
        }
    }

    /**
     * Enables auto-init and leaves the "test_android" topic on every call. The topic is
     * "vacation_" plus the language plus "_android". Matching is by prefix, so "de" and "de_AT"
     * both give "de", and any other locale gives "en".
     */
    public static void subscribeNotificationTopic(SharedPreferences sp, Activity act){
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseMessaging.getInstance().unsubscribeFromTopic("test_android");
        String topic = sp.getString("topic", "");
        String language;
        if (Locale.getDefault().toString().startsWith("de")) {
            language = "de";
        } else if (Locale.getDefault().toString().startsWith("es")) {
            language = "es";
        } else if (Locale.getDefault().toString().startsWith("pt")) {
            language = "pt";
        } else if (Locale.getDefault().toString().startsWith("fr")) {
            language = "fr";
        }else {
            language = "en";
        }
        String newTopic = "vacation_" + language + "_android";
        // The new topic is saved and subscribed before the comparison. If it differs from the
        // stored topic, the old one is dropped, unless nothing was stored yet. Example: with
        // "vacation_en_android" stored, a German device subscribes to "vacation_de_android" and
        // unsubscribes from the English topic.
        Utils.savePreferences("topic",newTopic,act);
        FirebaseMessaging.getInstance().subscribeToTopic(newTopic);
        if (!topic.equals(newTopic)) {
            FirebaseMessaging.getInstance().subscribeToTopic(newTopic);
            if (!topic.equals("")) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            }
        }
    }

    public static String getLanguage(){
        // Uses the same prefix checks as the topic language, plus "ru"; any other locale returns
        // "en".
        String language = "en";
        if (Locale.getDefault().toString().startsWith("de")) {
            language = "de";
        } else if (Locale.getDefault().toString().startsWith("es")) {
            language = "es";
        } else if (Locale.getDefault().toString().startsWith("pt")) {
            language = "pt";
        } else if (Locale.getDefault().toString().startsWith("fr")) {
            language = "fr";
        }else if (Locale.getDefault().toString().startsWith("ru")) {
            language = "ru";
        }
        return language;
    }
}
