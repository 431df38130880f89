/*
 * Checks countdown reminder alarms through Robolectric's AlarmManager shadow. Trips are saved
 * either through Settings1's date picker or directly as preference keys, then NotificationHelper
 * or the settings screens schedule alarms, each identified by its PendingIntent request code.
 * scheduled() turns the alarm list into id-to-time pairs, which the tests compare with departure
 * minus each reminder offset. One alarm is fired to check the notification it posts.
 */
package fenvedex.tools.vacationcountdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ToggleButton;

import androidx.preference.PreferenceManager;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TreeMap;
import java.util.TreeSet;

import fenvedex.tools.vacationcountdown.notifications.NotificationHelper;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Used to fire a chosen alarm directly.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** Scheduled reminders: id to trigger time. */
    static TreeMap<Integer, Long> scheduled() {
        // A TreeMap sorts by request code, so lastKey is the highest id; two alarms with the same
        // code would keep only the later one.
        TreeMap<Integer, Long> byId = new TreeMap<>();
        AlarmManager am = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            // The request code of each alarm's PendingIntent serves as its reminder id.
            byId.put(shadowOf(a.operation).getRequestCode(), a.triggerAtTime);
        }
        return byId;
    }

    private void saveTrip(String cdID, DateTime dep) {
        // Writes the keys the settings screens use for countdown cdID (empty for countdown 1, CD2
        // for countdown 2); apply updates the in-memory values at once, which the helper then
        // reads.
        sP.edit().putString("eventDate" + cdID, dep.toString("MM/dd/yyyy"))
                .putInt("year" + cdID, dep.getYear()).putInt("month" + cdID, dep.getMonthOfYear())
                .putInt("day" + cdID, dep.getDayOfMonth()).putInt("triphour" + cdID, dep.getHourOfDay())
                .putInt("tripmin" + cdID, dep.getMinuteOfHour()).apply();
    }

    @Test
    public void savingCountdown1SchedulesRemindersAheadAndTheReceiverPostsThem() {
        Calendar trip = Calendar.getInstance();
        // half a day away from now, so the days left stay the same while the test runs
        int hour = (trip.get(Calendar.HOUR_OF_DAY) + 12) % 24;
        sP.edit().putInt("triphour", hour).putInt("tripmin", 0).apply();
        trip.add(Calendar.DAY_OF_MONTH, 30);
        Settings1 s1 = Robolectric.buildActivity(Settings1.class).setup().get();
        ((EditText) s1.findViewById(R.id.placename)).setText("Lisbon");
        // Only the date goes through the picker; hour and minute come from the keys saved above.
        s1.findViewById(R.id.cal1).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(trip.get(Calendar.YEAR), trip.get(Calendar.MONTH), trip.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        s1.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Calendar months start at 0 and Joda's at 1, hence the +1.
        DateTime dep = new DateTime(trip.get(Calendar.YEAR), trip.get(Calendar.MONTH) + 1,
                trip.get(Calendar.DAY_OF_MONTH), hour, 0);
        long now = System.currentTimeMillis();
        TreeSet<Long> expected = new TreeSet<>();
        // The reminder offsets; only those still ahead of now are expected.
        for (Period p : new Period[]{Period.hours(1), Period.hours(5), Period.hours(24),
                Period.hours(24).plusMinutes(1), Period.days(3), Period.days(7), Period.days(10),
                Period.weeks(2), Period.days(20), Period.months(1)}) {
            // Worked: with departure about 30.5 days away, 20 days before lies about 10.5 days
            // ahead and is expected, while the one-month offset depends on the month's length.
            if (dep.minus(p).getMillis() > now) {
                expected.add(dep.minus(p).getMillis());
            }
        }
        TreeMap<Integer, Long> byId = scheduled();
        // 40 days and more before departure lie in the past: none of them is set
        assertEquals(expected, new TreeSet<>(byId.values()));
        assertTrue(expected.contains(dep.minusDays(7).getMillis()));
        // Ids run from 0 without gaps, so the highest equals the count minus one.
        assertEquals(expected.size() - 1, (int) byId.lastKey());

        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (a.triggerAtTime == dep.minusDays(7).getMillis()) {
                // Only the 7-day reminder is fired, found by its trigger time.
                alarms.fireAlarm(a);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(n.extras.getString(Notification.EXTRA_TITLE).contains("Lisbon"));
        // the time left when it fires, not the reminder's 7 days
        long days = (dep.getMillis() - now) / (24 * 60 * 60 * 1000L);
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT).startsWith(days + " days"));
        // The notification's channel must exist in the NotificationManager.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
    }

    @Test
    public void keepsTheNearest20AndANewCallReplacesTheEarlierOnes() {
        // Two years out, more reminders lie ahead than the 20 that are kept.
        DateTime dep = DateTime.now().plusYears(2).withTime(10, 0, 0, 0);
        saveTrip("", dep);
        new NotificationHelper(app).setupNotifications("", app);
        TreeMap<Integer, Long> byId = scheduled();
        assertEquals(20, byId.size());
        // Ids 0 to 19; the one-hour reminder is among the nearest, the one-year one is not.
        assertEquals(19, (int) byId.lastKey());
        assertTrue(byId.containsValue(dep.minusHours(1).getMillis()));
        assertFalse(byId.containsValue(dep.minusYears(1).getMillis()));

        // Two days out, only four offsets lie ahead.
        saveTrip("", DateTime.now().plusDays(2));
        new NotificationHelper(app).setupNotifications("", app);
        // 24 h 1 min, 24 h, 5 h and 1 h before; ids 4..19 no longer fire
        assertEquals(4, scheduled().size());
    }

    @Test
    public void switchingCountdown2OffCancelsOnlyItsReminders() {
        // Countdown 1 has a place and countdown 2 is switched on, so both can schedule.
        sP.edit().putString("place", "Oslo").putBoolean("trip2Activated", true).apply();
        saveTrip("", DateTime.now().plusDays(10));
        saveTrip("CD2", DateTime.now().plusDays(30));
        Settings1 s1 = Robolectric.buildActivity(Settings1.class).setup().get();
        // The trip2 button's intent opens SettingsCD2, whose setup schedules countdown 2's
        // reminders from id 20 up.
        s1.findViewById(R.id.trip2).performClick();
        SettingsCD2 cd2 = Robolectric.buildActivity(SettingsCD2.class,
                shadowOf(s1).getNextStartedActivity()).setup().get();
        assertTrue(scheduled().containsKey(20));

        ((ToggleButton) cd2.findViewById(R.id.trip2Switch)).setChecked(false);
        // Switching off removes ids 20 and up, while countdown 1's id 0 remains.
        assertTrue(scheduled().containsKey(0));
        assertTrue(scheduled().lastKey() < 20);
        // opened again, an inactive countdown 2 schedules nothing
        Robolectric.buildActivity(SettingsCD2.class).setup();
        assertTrue(scheduled().lastKey() < 20);

        // leaving while off clears its date; switched on again and saved without one
        // on the way to the general settings: still none
        cd2.onBackPressed();
        // trip2Activated is set again by hand; the new SettingsCD2 gets a place but no date.
        sP.edit().putBoolean("trip2Activated", true).apply();
        cd2 = Robolectric.buildActivity(SettingsCD2.class).setup().get();
        ((EditText) cd2.findViewById(R.id.placename)).setText("Rome");
        cd2.findViewById(R.id.general).performClick();
        assertEquals(Settings.class.getName(), shadowOf(cd2).getNextStartedActivity().getComponent().getClassName());
        assertTrue(scheduled().lastKey() < 20);
    }
}
