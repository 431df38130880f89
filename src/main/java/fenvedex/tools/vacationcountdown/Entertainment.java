/*
 * Shows the entertainment menu over the background of the currently selected countdown and opens
 * the quiz or quote screen on tap. The back key hands control back to a new MainActivity.
 */
package fenvedex.tools.vacationcountdown;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

/**
 * Menu of the travel quiz and the daily quote.
 */
public class Entertainment extends Activity {

    SharedPreferences sP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entertainment);
        sP = PreferenceManager.getDefaultSharedPreferences(this);
        // Hands Utils the selected countdown index and the theme preference of each of the three
        // countdowns, each defaulting to 0 when unset.
        Utils.getBackgroundTheme(this, this, 0, sP.getInt("selectedCD", 0),
                sP.getInt("theme", 0), sP.getInt("themeCD2", 0), sP.getInt("themeCD3", 0));

        // Quizzes comes back by starting a new Entertainment; Quotes just finishes.
        findViewById(R.id.rlquizzes).setOnClickListener(v -> {
            startActivity(new Intent(this, Quizzes.class));
            finish();
        });
        findViewById(R.id.rlquotes).setOnClickListener(v -> startActivity(new Intent(this, Quotes.class)));
    }

    @Override
    public void onBackPressed() {
        // MainActivity finished itself when it opened this screen, so after the default back
        // handling a new one is started to return to.
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
