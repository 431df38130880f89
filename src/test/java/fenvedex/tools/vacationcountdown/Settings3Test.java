/*
 * Robolectric tests that drive the third countdown's settings screen, and the screens around it,
 * with taps on views and dialog buttons, then check the default shared preferences, the scheduled
 * notifications and the intents each screen starts. Each test first writes the preferences that
 * govern what Settings3 allows, chiefly trip2Activated and trip3Activated, and only then opens a
 * screen, since the screens read them while being created. Every screen is opened through open,
 * which drains the main looper, so work the screen posted has run before any assertion.
 */
package fenvedex.tools.vacationcountdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.TreeSet;

import fenvedex.tools.vacationcountdown.notifications.NotificationHelper;
import fenvedex.tools.vacationcountdown.userimage.CropSavedPref;
import fenvedex.tools.vacationcountdown.userimage.CropperActivity;

@RunWith(RobolectricTestRunner.class)
public class Settings3Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * One more than the current year, so a date picked with it lies after today on whatever day
     * the tests run.
     */
    private final int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;

    /**
     * setup() takes the activity through create, start and resume; a null intent gives it a
     * default one. Idling the main looper afterwards runs what was posted during those steps, so
     * views and preferences are settled when the caller checks them.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void toggle(Activity screen, int switchId) {
        // On a ToggleButton, performClick flips the checked state and calls its listeners
        // synchronously, so the screen reacts before this returns.
        screen.findViewById(switchId).performClick();
    }

    /**
     * AlertDialog hands a button click to its listener through a handler message, so the looper
     * must be idled before the date or time callback has run and written anything.
     */
    private void confirm(AlertDialog picker) {
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void countdown3IsActivatedSetUpSavedAndReachedBySwiping() {
        // Countdown 2 is activated first because countdown 3 refuses to switch on without it, as
        // the next test shows.
        sP.edit().putBoolean("trip2Activated", true).putString("placeCD2", "Rome").apply();
        MainActivity start = open(MainActivity.class, null);
        start.findViewById(R.id.settings).performClick();
        Settings settings = open(Settings.class, shadowOf(start).getNextStartedActivity());
        settings.findViewById(R.id.relCD3).performClick();
        Settings3 s3 = open(Settings3.class, shadowOf(settings).getNextStartedActivity());
        assertEquals(View.GONE, s3.findViewById(R.id.reltripdetails).getVisibility());

        toggle(s3, R.id.trip3Switch);
        assertTrue(sP.getBoolean("trip3Activated", false));
        // selectedCD counts from zero: 2 selects countdown 3 and 1 selects countdown 2, as the
        // swipes below confirm.
        assertEquals(2, sP.getInt("selectedCD", -1));
        assertEquals(View.VISIBLE, s3.findViewById(R.id.reltripdetails).getVisibility());

        ((EditText) s3.findViewById(R.id.placename)).setText("Lisbon");
        s3.findViewById(R.id.cal1).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MAY is 4, yet monthCD3 is expected to be 5 below, so the screen stores months
        // counted from one.
        date.updateDate(nextYear, Calendar.MAY, 20);
        confirm(date);
        s3.findViewById(R.id.time1).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        confirm(time);
        s3.findViewById(R.id.radiomodern).performClick();
        s3.findViewById(R.id.rbottom).performClick();
        toggle(s3, R.id.suitcaseSwitch);
        s3.findViewById(R.id.save).performClick();

        assertEquals("Lisbon", sP.getString("placeCD3", ""));
        assertEquals(nextYear, sP.getInt("yearCD3", 0));
        assertEquals(5, sP.getInt("monthCD3", 0));
        assertEquals(20, sP.getInt("dayCD3", 0));
        assertEquals(9, sP.getInt("triphourCD3", 0));
        assertEquals(30, sP.getInt("tripminCD3", 0));
        assertEquals(1, sP.getInt("cdstyleCD3", 0));
        // The default of 1 passed to getInt differs from the expected 2, so the assertion only
        // passes if the rbottom tap was saved.
        assertEquals(2, sP.getInt("modernposCD3", 1));
        assertFalse(sP.getBoolean("showSuitcaseCD3", true));
        // After saving, a notification with id 40 is expected among those NotificationTest records
        // as scheduled for countdown 3.
        assertTrue(NotificationTest.scheduled().containsKey(40));

        // Saving starts MainActivity; opening it with that intent lets the swipes run against the
        // saved data.
        MainActivity main = open(MainActivity.class, shadowOf(s3).getNextStartedActivity());
        main.onSwipeRight();
        assertEquals(1, sP.getInt("selectedCD", -1));
        main.onSwipeLeft();
        // The swipe left posts work that updates the destination text, so the looper is idled
        // before that text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, sP.getInt("selectedCD", -1));
        assertEquals("Lisbon", ((TextView) main.findViewById(R.id.destination)).getText().toString());
    }

    @Test
    public void countdown3StaysOffWhileCountdown2IsOffAndLeavingClearsIt() {
        // Countdown 2 is left inactive here, and countdown 3 has stored values so the test can see
        // the back press overwrite them.
        sP.edit().putString("placeCD3", "Oslo").putString("eventDateCD3", "05/20/2030")
                .putString("eventTimeCD3", "9:30").apply();
        Settings3 s3 = open(Settings3.class, null);
        toggle(s3, R.id.trip3Switch);
        // The tap must be undone: the switch ends unchecked, the preference stays false, the
        // details stay hidden and a toast explains why.
        assertFalse(((ToggleButton) s3.findViewById(R.id.trip3Switch)).isChecked());
        assertFalse(sP.getBoolean("trip3Activated", false));
        assertEquals(View.GONE, s3.findViewById(R.id.reltripdetails).getVisibility());
        assertEquals(s3.getString(R.string.activatecd2first), ShadowToast.getTextOfLatestToast());

        s3.onBackPressed();
        // Leaving writes the literal string "null" into each of the three keys rather than
        // removing them, so an empty-string default would not match.
        assertEquals("null", sP.getString("placeCD3", ""));
        assertEquals("null", sP.getString("eventDateCD3", ""));
        assertEquals("null", sP.getString("eventTimeCD3", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(s3).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void countdown2StaysOnWhileCountdown3IsOn() {
        sP.edit().putBoolean("trip2Activated", true).putBoolean("trip3Activated", true).apply();
        SettingsCD2 s2 = open(SettingsCD2.class, null);
        toggle(s2, R.id.trip2Switch);
        // The tap on countdown 2's switch is undone because countdown 3 still depends on it.
        assertTrue(((ToggleButton) s2.findViewById(R.id.trip2Switch)).isChecked());
        assertTrue(sP.getBoolean("trip2Activated", false));
    }

    @Test
    public void switchingCountdown3OffCancelsOnlyItsReminders() {
        sP.edit().putBoolean("trip2Activated", true).putBoolean("trip3Activated", true)
                .putInt("yearCD2", nextYear).putInt("yearCD3", nextYear)
                .putString("eventDateCD2", "01/01/" + nextYear).putString("eventDateCD3", "01/01/" + nextYear).apply();
        new NotificationHelper(app).setupNotifications("CD2", app);
        new NotificationHelper(app).setupNotifications("CD3", app);
        // Ids below 40 are taken as countdown 2's reminders, copied into a TreeSet so later
        // changes to the schedule do not alter the expected set.
        TreeSet<Integer> cd2Ids = new TreeSet<>(NotificationTest.scheduled().headMap(40).keySet());
        assertTrue(cd2Ids.contains(20) && NotificationTest.scheduled().containsKey(40));

        Settings3 s3 = open(Settings3.class, null);
        toggle(s3, R.id.trip3Switch);
        assertFalse(sP.getBoolean("trip3Activated", true));
        assertEquals(1, sP.getInt("selectedCD", -1));
        // After switching countdown 3 off, the schedule must hold exactly countdown 2's ids: every
        // id from 40 up is gone and none below it is lost.
        assertEquals(cd2Ids, NotificationTest.scheduled().keySet());
    }

    @Test
    public void croppedImageIsStoredInTheScreensSlot() throws Exception {
        sP.edit().putBoolean("trip2Activated", true).putBoolean("trip3Activated", true).apply();
        Activity[] screens = {open(SettingsCD2.class, null), open(Settings3.class, null)};
        // Slot 2 maps to screens[0] (countdown 2) and slot 3 to screens[1] (countdown 3).
        for (int slot = 2; slot <= 3; slot++) {
            Activity screen = screens[slot - 2];
            screen.findViewById(R.id.change).performClick();
            ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(CropperActivity.class.getName(), crop.intent.getComponent().getClassName());

            // A small file in the app's cache stands for the cropped image; its bytes do not
            // matter, only the URI that comes back.
            File image = new File(app.getCacheDir(), "crop" + slot + ".jpg");
            try (FileOutputStream out = new FileOutputStream(image)) {
                out.write(new byte[]{1, 2, 3});
            }
            Uri uri = Uri.fromFile(image);
            // Delivering RESULT_OK with the file's URI calls the screen's onActivityResult, which
            // stores the URI for its own slot.
            shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(uri));
            assertEquals(uri.toString(), CropSavedPref.getStoredImagePath(app, slot));
        }
        // Checked after both slots are written, this shows slot 3's result did not overwrite slot
        // 2's path.
        assertTrue(CropSavedPref.getStoredImagePath(app, 2).endsWith("crop2.jpg"));
        assertTrue(sP.getBoolean("userImageSetCD2", false) && sP.getBoolean("userImageSetCD3", false));
    }
}
