/*
 * Runs the Quotes screen against a local QuotesServer whose address is stored in the quotesServer
 * preference. The tests check the first fetch, browsing the week of stored quotes, the offline
 * fallback and sharing. The server is started before and stopped after each test; it counts
 * requests and, through quoteFor, supplies the quote expected for each language and day. Results
 * arrive asynchronously, so tests poll or sleep and then idle the main looper before reading
 * views.
 */
package fenvedex.tools.vacationcountdown;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import quotesserver.QuotesServer;

@RunWith(RobolectricTestRunner.class)
public class QuotesTest {
    private QuotesServer server;
    private SharedPreferences sP;

    @Before
    public void startServer() throws Exception {
        // Port 0 here; the actual port is read back from port() to build the address.
        server = new QuotesServer(0);
        sP = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        sP.edit().putString("quotesServer", "http://127.0.0.1:" + server.port()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Entertainment's quote tile opens Quotes. */
    private ActivityController<Quotes> open() {
        // Quotes is opened the way a user reaches it, from Entertainment's quote tile.
        Entertainment menu = Robolectric.buildActivity(Entertainment.class).setup().get();
        menu.findViewById(R.id.rlquotes).performClick();
        return Robolectric.buildActivity(Quotes.class, shadowOf(menu).getNextStartedActivity()).setup();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 400 tries 25 ms apart, about 10 seconds; on timeout it returns quietly and the
        // following asserts fail.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            // Idling runs results posted to the main looper so they reach the views.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(ActivityController<Quotes> c, int id) {
        return ((TextView) c.get().findViewById(id)).getText().toString();
    }

    /** The quote, author and German date shown for the day daysBack days before today. */
    private void assertDay(ActivityController<Quotes> c, int daysBack) {
        LocalDate day = LocalDate.now().minusDays(daysBack);
        String[] expected = server.quoteFor("de", day);
        assertArrayEquals(expected, new String[]{text(c, R.id.quote), text(c, R.id.author)});
        Date date = Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
        // The date line uses a German day-then-month format.
        assertEquals(new SimpleDateFormat("d. MMMM", Locale.GERMAN).format(date), text(c, R.id.datetoday));
    }

    @Test
    @Config(qualifiers = "de")
    public void firstOpenOfTheDayFetchesOnceThenBrowsesTheWeek() throws Exception {
        ActivityController<Quotes> c = open();
        String today = server.quoteFor("de", LocalDate.now())[0];
        waitFor(() -> today.equals(text(c, R.id.quote)));
        // Exactly one request, and lastChecked holds today's date in ISO form.
        assertEquals(1, server.requests.get());
        assertEquals(LocalDate.now().toString(), sP.getString("lastChecked", null));
        assertDay(c, 0);

        View prev = c.get().findViewById(R.id.previousButton), next = c.get().findViewById(R.id.nextButton);
        // Today has no next day, so next starts hidden.
        assertEquals(View.INVISIBLE, next.getVisibility());
        for (int i = 1; i <= 6; i++) {
            prev.performClick();
            assertDay(c, i);
        }
        // Six steps back reach the oldest of seven days, where prev disappears.
        assertEquals(View.GONE, prev.getVisibility());
        for (int i = 5; i >= 0; i--) {
            next.performClick();
            assertDay(c, i);
        }
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, prev.getVisibility());

        // A second open the same day shows the stored quotes and asks the server nothing.
        ActivityController<Quotes> again = open();
        // With no condition to wait for, a fixed pause gives any request time to arrive before the
        // count is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.requests.get());
        assertDay(again, 0);
    }

    @Test
    public void offlineShowsToastAndFallback() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // No active network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<Quotes> c = open();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You aren't connected to the internet.", ShadowToast.getTextOfLatestToast());
        assertEquals("go back and try again", text(c, R.id.quote));
        assertEquals("", text(c, R.id.author));
        // The fallback date uses an English month-then-day format.
        assertEquals(new SimpleDateFormat("MMMM d", Locale.ENGLISH).format(new Date()), text(c, R.id.datetoday));
        assertEquals(0, server.requests.get());
        // Nothing is stored when no fetch took place.
        assertFalse(sP.contains("lastChecked"));
    }

    @Test
    public void shareOpensChooserWithThePng() throws Exception {
        ActivityController<Quotes> c = open();
        c.get().findViewById(R.id.send).performClick();
        Intent chooser = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the SEND intent that carries the image.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri png = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("fenvedex.tools.vacationcountdown.provider", png.getAuthority());
        // Read permission must be granted on the content Uri.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals("MyCountdown.png", png.getLastPathSegment());
        byte[] head = new byte[8];
        // The shared file sits in the external cache folder; its first eight bytes must be read in
        // full and match the array below.
        try (InputStream in = new FileInputStream(new File(c.get().getExternalCacheDir(), "MyCountdown.png"))) {
            assertEquals(8, in.read(head));
        }
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, head);
    }
}
