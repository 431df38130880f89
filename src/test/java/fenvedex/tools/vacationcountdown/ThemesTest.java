/*
 * Robolectric tests for the background theme chooser reached from each countdown's settings
 * screen: which preference key a pick is saved under, how the settings screen then shows it, which
 * rows carry a lock, how a locked pick goes through the billing stubs, and which theme the quotes
 * and quizzes screens use. A test opens a settings screen, taps its theme control, builds
 * ChooseTheme from the intent that tap started, taps a row, then reopens the settings screen with
 * the intent the chooser sent back, so extras pass from each screen to the next.
 */
package fenvedex.tools.vacationcountdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import fenvedex.tools.vacationcountdown.bgtheme.ChooseTheme;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {
    private SharedPreferences sP;

    @Before
    public void setUp() {
        sP = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so both countdowns are already active when any screen of a
        // test reads its preferences.
        sP.edit().putBoolean("trip2Activated", true).putBoolean("trip3Activated", true).commit();
    }

    /** Opens the settings screen, taps its theme control and starts the chooser it asks for. */
    private ChooseTheme openChooser(Class<? extends Activity> settings, int themeControl) {
        Activity screen = Robolectric.buildActivity(settings).setup().get();
        screen.findViewById(themeControl).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The chooser is built from this same intent so any extras the settings screen put on it
        // reach the chooser.
        assertEquals(ChooseTheme.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChooseTheme.class, intent).setup().get();
    }

    /**
     * The row is asked from the adapter directly instead of from the list's laid-out children, so
     * positions far off screen, such as 46 or 47, can be checked.
     */
    private View item(ChooseTheme chooser, int i) {
        ListView list = chooser.findViewById(R.id.themelist);
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Returns the visibility of the row's lock icon: GONE means the theme can be picked freely,
     * VISIBLE means it is locked.
     */
    private int lock(ChooseTheme chooser, int i) {
        return item(chooser, i).findViewById(R.id.themelock).getVisibility();
    }

    /** Taps theme i; the chooser closes and goes back to the given settings screen. */
    private Intent pick(ChooseTheme chooser, int i, Class<? extends Activity> settings) {
        ListView list = chooser.findViewById(R.id.themelist);
        // Position and id are both i, as an ArrayAdapter-style list reports them.
        list.performItemClick(item(chooser, i), i, i);
        assertTrue(chooser.isFinishing());
        Intent back = shadowOf(chooser).getNextStartedActivity();
        assertEquals(settings.getName(), back.getComponent().getClassName());
        return back;
    }

    private static int resId(Object drawable) {
        // Robolectric records the resource a drawable was created from; the Object parameter lets
        // values read by reflection be passed without a cast.
        return shadowOf((Drawable) drawable).getCreatedFromResId();
    }

    @Test
    public void freeThemePickedForCountdown2IsSavedAndShown() {
        ChooseTheme chooser = openChooser(SettingsCD2.class, R.id.background);
        Intent back = pick(chooser, 5, SettingsCD2.class);
        assertEquals(5, sP.getInt("themeCD2", -1));
        assertFalse(sP.contains("theme"));
        // A free theme is saved at once under themeCD2, so no premiumThemePosition extra goes back
        // to settings.
        assertFalse(back.hasExtra("premiumThemePosition"));

        SettingsCD2 settings = Robolectric.buildActivity(SettingsCD2.class, back).setup().get();
        String name = settings.getResources().getStringArray(R.array.bgthemes)[5];
        assertEquals(name, ((TextView) settings.findViewById(R.id.themenamex)).getText().toString());
        assertEquals(R.drawable.theme5,
                resId(((ImageView) settings.findViewById(R.id.themeimg)).getDrawable()));
    }

    @Test
    public void countdowns1And3KeepTheirOwnThemeKeys() {
        // Countdown 1 saves under the bare key theme, countdown 3 under themeCD3, and neither
        // touches themeCD2.
        pick(openChooser(Settings1.class, R.id.reltheme), 3, Settings1.class);
        pick(openChooser(Settings3.class, R.id.reltheme), 9, Settings3.class);
        assertEquals(3, sP.getInt("theme", -1));
        assertEquals(9, sP.getInt("themeCD3", -1));
        assertFalse(sP.contains("themeCD2"));
    }

    @Test
    public void premiumThemeStaysLockedUntilItsSkuIsBought() throws Exception {
        ChooseTheme chooser = openChooser(SettingsCD2.class, R.id.background);
        // The border between free and locked rows is checked on both sides: 12 free and 13 locked,
        // 46 locked and 47 free.
        assertEquals(View.GONE, lock(chooser, 12));
        assertEquals(View.VISIBLE, lock(chooser, 13));
        assertEquals(View.VISIBLE, lock(chooser, 46));
        assertEquals(View.GONE, lock(chooser, 47));

        Intent back = pick(chooser, 20, SettingsCD2.class);
        // A locked pick is not saved; its position goes back as an extra for the settings screen
        // to start a purchase with.
        assertEquals(20, back.getIntExtra("premiumThemePosition", -1));
        SettingsCD2 settings = Robolectric.buildActivity(SettingsCD2.class, back).setup().get();
        // Idling runs what the billing stub posts: the connection, the product query and the
        // purchase flow's cancelled answer.
        shadowOf(Looper.getMainLooper()).idle();
        // the billing stand-in answers cancelled: nothing is saved
        assertFalse(sP.contains("themeCD2"));
        assertFalse(sP.getBoolean("bg20", false));

        // The settings screen's private listener is read by reflection to play a completed
        // purchase that the billing stub never produces itself.
        PurchasesUpdatedListener listener =
                ReflectionHelpers.getField(settings, "purchasesUpdatedListener");
        // The JSON holds product bg20 in the PURCHASED state with a token and acknowledged set, as
        // the Purchase stub reads it.
        String json = "{\"productIds\":[\"bg20\"],\"purchaseState\":" + Purchase.PurchaseState.PURCHASED
                + ",\"purchaseToken\":\"t20\",\"acknowledged\":true}";
        listener.onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                List.of(new Purchase(json, "sig")));
        assertEquals(20, sP.getInt("themeCD2", -1));
        assertTrue(sP.getBoolean("bg20", false));

        // the bought sku unlocks its own theme only; premium unlocks them all
        chooser = openChooser(SettingsCD2.class, R.id.background);
        assertEquals(View.GONE, lock(chooser, 20));
        assertEquals(View.VISIBLE, lock(chooser, 21));
        // The premium flag is stored under the key given by the skupremium string resource.
        sP.edit().putBoolean(chooser.getString(R.string.skupremium), true).commit();
        chooser = openChooser(SettingsCD2.class, R.id.background);
        assertEquals(View.GONE, lock(chooser, 21));
        pick(chooser, 21, SettingsCD2.class);
        assertEquals(21, sP.getInt("themeCD2", -1));
    }

    @Test
    public void quotesAndQuizzesTakeTheSelectedCountdownsBackground() {
        // With selectedCD 1, countdown 2's themeCD2 of 7 should win; theme 2 and themeCD3 9 are
        // set to distinct values so using the wrong key would show.
        sP.edit().putInt("selectedCD", 1).putInt("theme", 2).putInt("themeCD2", 7)
                .putInt("themeCD3", 9)
                // no quotes fetch today
                .putString("lastChecked", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
                .commit();
        for (Class<? extends Activity> screen : List.of(Quotes.class, Quizzes.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            Drawable bg = activity.findViewById(android.R.id.content).getBackground();
            // The background is a wrapper drawable, so its field target is read to reach the theme
            // drawable inside; the screen name labels a failure.
            assertEquals(screen.getName(), R.drawable.theme7,
                    resId(ReflectionHelpers.getField(bg, "target")));
        }
    }
}
