/*
 * Checks the rename dialog opened by tapping the screen name on MainActivity: cancel keeps the old
 * name, back is ignored, and confirm updates the view, saves the name and survives a new activity.
 */
package fenvedex.tools.vacationcountdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NameDialogTest {

    private AlertDialog openNameDialog(MainActivity main) {
        main.findViewById(R.id.screen_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click shows the dialog only after the looper runs, so it is idled before taking
        // ShadowDialog's latest dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void nameDialogFromMainScreenShowsAndSavesTheName() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(main);
        TextView name = main.findViewById(R.id.screen_name);

        AlertDialog dialog = openNameDialog(main);
        EditText input = dialog.findViewById(R.id.userInputDialog);
        // The field starts with the current title.
        assertEquals("Countdown 1", input.getText().toString());
        input.setText("Anna");
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Countdown 1", name.getText().toString());
        // Negative discards the typed text: the title is unchanged and no name key is stored.
        assertNull(sP.getString("name", null));

        dialog = openNameDialog(main);
        // Not cancelable: back does not close it, only its buttons do.
        dialog.onBackPressed();
        assertEquals(true, dialog.isShowing());
        input = dialog.findViewById(R.id.userInputDialog);
        input.setText("Anna");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("Anna", name.getText().toString());
        // Positive closes the dialog and stores the name under the key with no suffix.
        assertEquals("Anna", sP.getString("name", null));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A new activity reads the saved name back into the title.
        assertEquals("Anna", ((TextView) again.findViewById(R.id.screen_name)).getText().toString());
    }
}
