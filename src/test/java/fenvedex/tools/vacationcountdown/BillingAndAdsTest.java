/*
 * Robolectric tests of buying ad removal and premium on the general settings screen, and of which
 * screens request ads. Each test starts at MainActivity and reaches other screens by tapping
 * controls and building the activity each tap starts. Purchases are simulated by handing built
 * Purchase JSON to the settings activity's private purchasesUpdatedListener. Ads are counted from
 * log entries tagged "Ads". The default SharedPreferences hold the purchase flags the tests set
 * and read, and the main looper is idled after each step so queued callbacks run before the
 * assertions.
 */
package fenvedex.tools.vacationcountdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import fenvedex.tools.vacationcountdown.quiz.Question;

/** Buying in General settings (billing stand-in, unpaid) and the ads that depend on it. */
@RunWith(RobolectricTestRunner.class)
public class BillingAndAdsTest {

    private SharedPreferences sP;

    @Before
    public void setUp() {
        sP = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Today's quotes count as fetched, so Quotes asks no server.
        sP.edit().putString("lastChecked", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).commit();
    }

    @Test
    public void generalSettingsShowsPricesAndSavesOnlyEndedPurchases() throws Exception {
        Settings settings = openSettings();
        Button noAds = settings.findViewById(R.id.buyButton);
        Button premium = settings.findViewById(R.id.buyPremium);
        for (Button b : new Button[]{noAds, premium}) {
            // Each label must show digits, a dot or comma and two decimals, with only non-digit
            // text around them. For example, "Buy for 2,99 €" passes.
            assertTrue(b.getText().toString(), b.getText().toString().matches("\\D*\\d+[.,]\\d\\d\\D*"));
            assertTrue(b.isEnabled());
        }
        // Kept to prove that the unpaid flows leave the premium label as it was.
        String price = premium.getText().toString();

        // Unpaid: the flow ends cancelled and nothing changes
        noAds.performClick();
        premium.performClick();
        idle();
        // A cancelled flow writes neither flag.
        assertFalse(sP.contains("noads2022") || sP.contains("premium1"));
        assertEquals(price, premium.getText().toString());
        assertTrue(noAds.isEnabled() && premium.isEnabled());

        List<Integer> acks = new ArrayList<>();
        // Replaces the activity's acknowledge callback so that every acknowledge response code is
        // collected in acks.
        settings.acknowledgePurchaseResponseListener = r -> acks.add(r.getResponseCode());
        // A pending purchase is neither saved nor acknowledged.
        endFlow(settings, "premium1", Purchase.PurchaseState.PENDING, false);
        assertFalse(sP.contains("premium1"));
        assertTrue(acks.isEmpty());

        // Premium also removes the ads; an unacknowledged purchase is acknowledged once
        endFlow(settings, "premium1", Purchase.PurchaseState.PURCHASED, false);
        // A premium purchase writes both flags.
        assertTrue(sP.getBoolean("premium1", false) && sP.getBoolean("noads2022", false));
        assertEquals("Owned", premium.getText().toString());
        assertFalse(premium.isEnabled());
        // Exactly one OK acknowledge, coming from the purchase sent with acknowledged false.
        assertEquals(List.of(BillingClient.BillingResponseCode.OK), acks);

        endFlow(settings, "noads2022", Purchase.PurchaseState.PURCHASED, true);
        assertEquals("All ads removed", noAds.getText().toString());
        assertFalse(noAds.isEnabled());
        // An already acknowledged purchase is saved without a second acknowledge, so the count
        // stays at 1.
        assertEquals(1, acks.size());
    }

    @Test
    public void nothingBoughtAsksForNoAdsAndCountdownTileOpensItsSettings() {
        Settings settings = openSettings();
        // Opening general settings made exactly one interstitial request.
        assertEquals(1, adRequests("Interstitial"));
        // No interstitial was filled, so the tile opens countdown 1's settings straight away
        open(settings, R.id.relCD1, Settings1.class);
        assertTrue(settings.isFinishing());
        // By the time countdown 1's settings are up, exactly one banner has been requested.
        assertEquals(1, adRequests("Banner"));
    }

    @Test
    public void boughtRemoveAdsOrPremiumRequestsNoAds() {
        // Remove ads, and premium as its purchase saves it
        for (String[] bought : new String[][]{{"noads2022"}, {"premium1", "noads2022"}}) {
            // Flags are not cleared between rounds, so the second round still holds the first
            // round's key as well.
            for (String key : bought) {
                sP.edit().putBoolean(key, true).commit();
            }
            ShadowLog.clear();
            Settings settings = openSettings();
            assertEquals("All ads removed", ((Button) settings.findViewById(R.id.buyButton)).getText().toString());
            // The premium label reads Owned only in the round that sets premium1.
            assertEquals(bought.length > 1, ((Button) settings.findViewById(R.id.buyPremium)).getText().toString().equals("Owned"));
            open(settings, R.id.relCD1, Settings1.class);
            Entertainment menu = open(main(), R.id.entertainment, Entertainment.class);
            open(menu, R.id.rlquotes, Quotes.class);
            open(open(menu, R.id.rlquizzes, Quizzes.class), R.id.rlgeo, Question.class);
            // An empty prefix counts every Ads log entry, so this checks that none of the visited
            // screens requested any ad.
            assertEquals(0, adRequests(""));
        }
    }

    @Test
    public void generalSettingsCountsOlderPurchaseKeys() {
        for (String key : new String[]{"purchased2017", "premiumOwned"}) {
            // Cleared first so that each round holds only the one older key.
            sP.edit().clear().putBoolean(key, true).commit();
            ShadowLog.clear();
            Settings settings = openSettings();
            Button noAds = settings.findViewById(R.id.buyButton);
            assertEquals("All ads removed", noAds.getText().toString());
            assertFalse(noAds.isEnabled());
            String premium = ((Button) settings.findViewById(R.id.buyPremium)).getText().toString();
            // Only premiumOwned counts as premium; purchased2017 removes the ads alone.
            assertEquals(key.equals("premiumOwned"), premium.equals("Owned"));
            assertEquals(0, adRequests(""));
        }
    }

    private static MainActivity main() {
        // setup() drives a new activity through creation to a resumed, visible state.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** General settings, reached from the main screen's control. */
    private static Settings openSettings() {
        return open(main(), R.id.settings, Settings.class);
    }

    /** Taps the control and starts the screen it opens. */
    private static <T extends Activity> T open(Activity from, int control, Class<T> next) {
        from.findViewById(control).performClick();
        // The started intent is only recorded by the shadow, so the next screen is built here from
        // that intent, which keeps its extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(next, intent).setup().get();
        idle();
        return activity;
    }

    /** Hands the activity's purchase listener a flow that ended with this purchase. */
    private static void endFlow(Activity activity, String sku, int state, boolean acknowledged) throws Exception {
        // Builds purchase JSON from the product id, the purchase state, a token derived from the
        // sku and the acknowledged flag.
        String json = "{\"productIds\":[\"" + sku + "\"],\"purchaseState\":" + state
                + ",\"purchaseToken\":\"token-" + sku + "\",\"acknowledged\":" + acknowledged + "}";
        // Read by reflection because the test calls the listener directly instead of going through
        // a billing flow.
        PurchasesUpdatedListener listener = ReflectionHelpers.getField(activity, "purchasesUpdatedListener");
        listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK)
                .build(), List.of(new Purchase(json, "signature")));
        idle();
    }

    /** Ad requests of the given kind ("Banner", "Interstitial", "" for all) the ad stand-in logged. */
    private static long adRequests(String kind) {
        // Counts entries under the tag "Ads" whose message begins with kind. Every message begins
        // with the empty string.
        return ShadowLog.getLogsForTag("Ads").stream().filter(l -> l.msg.startsWith(kind)).count();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so posted callbacks take effect before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
