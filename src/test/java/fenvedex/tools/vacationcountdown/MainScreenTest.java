/*
 * Robolectric tests drive MainActivity and its neighbouring screens against saved preferences and
 * a fixed Joda clock. Each test writes countdown keys into the default SharedPreferences, builds
 * the activity, then reads views from the fragment held in R.id.mainframe. Countdown 1's keys
 * carry an empty suffix. Time is pinned with DateTimeUtils and the main looper is advanced by
 * hand, so per-second updates run only when a test asks for them. The fixed clock and the default
 * Locale are JVM-wide, so tearDown restores both after every test.
 */
package fenvedex.tools.vacationcountdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Default preferences of the Robolectric application, the store MainActivity reads at setup;
     * tests write keys here before building the activity.
     */
    final SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * Fixed departure that countdown saves field by field; each test sets the clock relative to
     * it.
     */
    final DateTime departure = new DateTime(2031, 3, 14, 10, 30);
    /**
     * Captured before any test changes it, so tearDown can put the default back.
     */
    final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        // Joda's fixed clock is static; without this reset, later tests would still see the pinned
        // time.
        DateTimeUtils.setCurrentMillisSystem();
        Locale.setDefault(locale);
    }

    // Saves countdown cdID departing at `departure`, now being 2 days 3 hours before it.
    SharedPreferences.Editor countdown(String cdID) {
        // Pins the clock 51 hours before departure, which the display shows as 2 days and 3 hours.
        DateTimeUtils.setCurrentMillisFixed(departure.minusDays(2).minusHours(3).getMillis());
        // Writes the date string and its year, month and day parts, plus hour and minute; the
        // editor is returned uncommitted so callers can add keys before committing.
        return sP.edit().putString("place" + cdID, "Lisbon").putString("eventDate" + cdID, "03/14/2031")
                .putInt("year" + cdID, 2031).putInt("month" + cdID, 3).putInt("day" + cdID, 14)
                .putInt("triphour" + cdID, 10).putInt("tripmin" + cdID, 30);
    }

    static View page(MainActivity main) {
        // The countdown views live in the fragment placed in R.id.mainframe, so lookups go through
        // its view rather than the activity's.
        return main.getSupportFragmentManager().findFragmentById(R.id.mainframe).getView();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static int visibility(View page, int id) {
        return page.findViewById(id).getVisibility();
    }

    static void swipe(Activity activity, float fromX, float toX) {
        // All three events share one down time, are spaced 50 ms apart and drift slightly in y, so
        // they form a single drag.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 510, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 520, 0));
        // Runs whatever the gesture posted to the paused main looper before the caller checks
        // views or preferences.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void secondsLater(long at) {
        // Moves the pinned clock first, then advances the looper one second so callbacks due in
        // that second run and read the new time.
        DateTimeUtils.setCurrentMillisFixed(at);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void classicCountdownTicksUntilDeparture() {
        // Turns the suitcase off and picks a drawable theme so the classic layout and its
        // background can be checked.
        countdown("").putBoolean("showSuitcase", false).putInt("theme", 5).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = page(main);

        assertEquals("Lisbon", text(page, R.id.destination));
        assertEquals("Countdown 1", text(page, R.id.screen_name));
        assertEquals(R.drawable.theme5, shadowOf(page.findViewById(R.id.container).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, visibility(page, R.id.classiccd));
        assertEquals(View.GONE, visibility(page, R.id.suitcase));
        // At 51 hours before departure the four fields read 2 days, 3 hours, 0 minutes, 0 seconds.
        assertEquals("2 3 0 0", text(page, R.id.days) + " " + text(page, R.id.hours) + " "
                + text(page, R.id.minutes) + " " + text(page, R.id.seconds));

        // One second later, 51 h minus 1 s splits into 2 days, 2 hours, 59 minutes, 59 seconds.
        secondsLater(DateTimeUtils.currentTimeMillis() + 1000);
        assertEquals("2 2 59 59", text(page, R.id.days) + " " + text(page, R.id.hours) + " "
                + text(page, R.id.minutes) + " " + text(page, R.id.seconds));

        // At the departure instant both countdown layouts are hidden and the enjoy view is shown.
        secondsLater(departure.getMillis());
        assertEquals(View.VISIBLE, visibility(page, R.id.enjoy));
        assertEquals(View.GONE, visibility(page, R.id.moderncd));
        assertEquals(View.GONE, visibility(page, R.id.classiccd));
    }

    @Test
    public void countdownSavedWithoutPickingATimeCountsToTheShownTime() {
        // Only the date is saved, with no triphour or tripmin, so the time comes from what
        // Settings1 shows by default.
        sP.edit().putString("eventDate", "03/14/2031")
                .putInt("year", 2031).putInt("month", 3).putInt("day", 14).commit();
        Settings1 settings = Robolectric.buildActivity(Settings1.class).setup().get();
        ((TextView) settings.findViewById(R.id.placename)).setText("Lisbon");
        // The time field is parsed with a US 12-hour pattern, so a change to its format breaks
        // this test.
        LocalTime shown = LocalTime.parse(text(settings.getWindow().getDecorView(), R.id.eventtimefield1),
                DateTimeFormatter.ofPattern("h:mm a", Locale.US));
        // Leaving by back is expected to save the countdown, including the shown time.
        settings.onBackPressed();

        // The clock is set exactly two days before the saved day, at the shown hour and minute, so
        // a correct save yields 2 0 0 0.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2031, 3, 12, shown.getHour(), shown.getMinute()).getMillis());
        View page = page(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("2 0 0 0", text(page, R.id.days) + " " + text(page, R.id.hours) + " "
                + text(page, R.id.minutes) + " " + text(page, R.id.seconds));
    }

    @Test
    public void modernCountdownInChosenUnitsAtItsPosition() throws Exception {
        // theme 47: countdown 1's own image
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "own.png");
        // A 7 by 5 PNG in the app's files folder; its width later identifies it as the background.
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        sP.edit().putString("backgroundImageCD1", Uri.fromFile(image).toString()).commit();
        // As the later checks show, cdstyle 1 gives the modern layout and modernpos 2 puts it at
        // the bottom; destination, days and seconds are switched off.
        countdown("").putInt("theme", 47).putInt("cdstyle", 1).putInt("modernpos", 2).putBoolean("showDest", false)
                .putBoolean("showDays", false).putBoolean("showSecs", false).commit();
        View page = page(Robolectric.buildActivity(MainActivity.class).setup().get());

        assertEquals(7, ((BitmapDrawable) page.findViewById(R.id.container).getBackground()).getBitmap().getWidth());
        assertEquals(View.GONE, visibility(page, R.id.destination));
        assertEquals(View.GONE, visibility(page, R.id.classiccd));
        assertEquals(View.GONE, visibility(page, R.id.days));
        assertEquals(View.GONE, visibility(page, R.id.seconds));
        // days folded into hours
        assertEquals("51", text(page, R.id.hours));
        // 2 × 24 + 3 gives the 51 hours checked above, and minutes stay 0.
        assertEquals("0", text(page, R.id.minutes));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) page.findViewById(R.id.moderncd).getLayoutParams();
        // A non-zero rule value means the modern block is aligned to the parent's bottom.
        assertNotEquals(0, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
    }

    @Test
    public void swipeMovesOnlyToActiveCountdownsAndSavesIt() {
        // Only countdown 1 is set up; trip2Activated is absent.
        countdown("").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A leftward drag with no other countdown active leaves countdown 1 shown and writes no
        // selectedCD.
        swipe(main, 600, 100);
        assertEquals("Countdown 1", text(page(main), R.id.screen_name));
        assertFalse(sP.contains("selectedCD"));

        // countdown 2 active, no date saved yet
        sP.edit().putBoolean("trip2Activated", true).commit();
        swipe(main, 600, 100);
        // selectedCD is zero-based: index 1 is countdown 2.
        assertEquals(1, sP.getInt("selectedCD", 0));
        View page = page(main);
        assertEquals("Countdown 2", text(page, R.id.screen_name));
        // With no date saved, countdown 2 shows the set-date hint and no modern countdown.
        assertEquals(main.getString(R.string.setdatehint), text(page, R.id.eventdateTV));
        assertEquals(View.GONE, visibility(page, R.id.moderncd));

        // countdown 3 inactive: no further; back right to countdown 1
        swipe(main, 600, 100);
        // The index stays at 1 because countdown 3 is not active.
        assertEquals(1, sP.getInt("selectedCD", 0));
        swipe(main, 100, 600);
        // A rightward drag goes back to index 0; the default of 1 proves the key was really
        // written.
        assertEquals(0, sP.getInt("selectedCD", 1));
        assertEquals("Lisbon", text(page(main), R.id.destination));

        // a restart shows the saved one
        sP.edit().putInt("selectedCD", 1).commit();
        // A fresh activity reads selectedCD and opens on countdown 2.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Countdown 2", text(page(main), R.id.screen_name));
    }

    @Test
    public void topicFollowsLocaleAndDropsTheOldOne() {
        Locale.setDefault(Locale.GERMANY);
        // Each setup subscribes to a topic built from the language alone; pt-BR below gives the pt
        // topic.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("vacation_de_android"));

        Locale.setDefault(new Locale("pt", "BR"));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("vacation_pt_android"));
        // The previous topic is dropped and the new one is remembered under the topic key.
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("vacation_de_android"));
        assertEquals("vacation_pt_android", sP.getString("topic", ""));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void pixelsConvertToDpAtTheScreensDensity() {
        // xhdpi: 2 pixels a dp
        assertEquals(42, Utils.pixelToDP(RuntimeEnvironment.getApplication(), 84));
    }

    @Test
    public void entertainmentLeadsToQuizzesAndQuotes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.settings).performClick();
        // getNextStartedActivity takes the next intent off Robolectric's queue, so each call
        // checks the start after the previous check.
        assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.entertainment).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The menu is built from the very intent MainActivity started.
        Entertainment menu = Robolectric.buildActivity(Entertainment.class, next).setup().get();

        menu.findViewById(R.id.rlquotes).performClick();
        assertEquals(Quotes.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.rlquizzes).performClick();
        next = shadowOf(menu).getNextStartedActivity();
        assertEquals(Quizzes.class.getName(), next.getComponent().getClassName());

        // Quizzes' back comes to a new menu, whose back goes to the main screen
        Quizzes quizzes = Robolectric.buildActivity(Quizzes.class, next).setup().get();
        quizzes.onBackPressed();
        // Back on Quizzes starts a fresh Entertainment, whose own back starts MainActivity and
        // finishes the menu.
        menu = Robolectric.buildActivity(Entertainment.class, shadowOf(quizzes).getNextStartedActivity()).setup().get();
        menu.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }
}
