/*
 * Builds the list of background themes from R.array.bgthemes and R.array.themeskus, marks the
 * premium ones locked unless bought, and returns the tap to the settings screen of the calling
 * countdown. The "callingActivity" extra picks both the target settings class and the preference
 * suffix from MainActivity.CD_SUFFIX. An unlocked pick is saved as that countdown's theme here,
 * while a locked pick is sent back as "premiumThemePosition" so the settings screen starts the
 * purchase. The list opens scrolled to the "position" extra.
 */
package fenvedex.tools.vacationcountdown.bgtheme;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import fenvedex.tools.vacationcountdown.MainActivity;
import fenvedex.tools.vacationcountdown.Misc;
import fenvedex.tools.vacationcountdown.R;
import fenvedex.tools.vacationcountdown.Settings1;
import fenvedex.tools.vacationcountdown.Settings3;
import fenvedex.tools.vacationcountdown.SettingsCD2;
import fenvedex.tools.vacationcountdown.Utils;

/**
 * Lists the 48 background themes for the countdown whose settings screen started it
 * (extra "callingActivity": 1, 2 or 3) and goes back there with the pick.
 */
public class ChooseTheme extends Activity {
    /**
     * One model per theme, in the same order as the name and sku arrays, so a list position is
     * also a theme index.
     */
    ArrayList<ThemeModel> themes = new ArrayList<>();
    int callingActivity;

    public static int getDrawableIdForTheme(int position) {
        // Thumbnails come from Misc, which builds its arrays on first use.
        return Misc.getThumbImageIds()[position];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choosetheme);
        SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing the extra, the screen treats its caller as countdown 1.
        callingActivity = getIntent().getIntExtra("callingActivity", 1);
        // The premium flag is stored under the key named by R.string.skupremium.
        boolean hasPremium = sP.getBoolean(getString(R.string.skupremium), false);
        String[] names = getResources().getStringArray(R.array.bgthemes);
        String[] skus = getResources().getStringArray(R.array.themeskus);
        for (int i = 0; i < names.length; i++) {
            // 13..46 are premium: locked unless premium or that theme's sku was bought
            boolean locked = i >= 13 && i < 47 && !(hasPremium || sP.getBoolean(skus[i], false));
            themes.add(new ThemeModel(names[i], skus[i], getDrawableIdForTheme(i), locked));
        }

        ListView list = findViewById(R.id.themelist);
        list.setAdapter(new ArrayAdapter<ThemeModel>(this, R.layout.themeitem, themes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused when the list offers one, and a new row is inflated
                // otherwise.
                View item = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.themeitem, parent, false);
                ThemeModel theme = getItem(position);
                ((ImageView) item.findViewById(R.id.themepic)).setImageResource(theme.drawableId);
                ((TextView) item.findViewById(R.id.themename)).setText(theme.name);
                item.findViewById(R.id.themelock).setVisibility(theme.locked ? View.VISIBLE : View.GONE);
                return item;
            }
        });
        // Scrolls to the caller's current theme.
        list.setSelection(getIntent().getIntExtra("position", 0));
        list.setOnItemClickListener((parent, view, position, id) -> pickTheme(position));
    }

    private void pickTheme(int position) {
        // callingActivity must be 1..3 to index CD_SUFFIX; 3 gives "CD3", so the key becomes
        // "themeCD3".
        String cdID = MainActivity.CD_SUFFIX[callingActivity - 1];
        // Any value other than 2 or 3 returns to Settings1.
        Class<?> settings = callingActivity == 2 ? SettingsCD2.class
                : callingActivity == 3 ? Settings3.class : Settings1.class;
        Intent intent = new Intent(this, settings);
        if (themes.get(position).locked) {
            // the settings screen starts this sku's billing flow
            intent.putExtra("premiumThemePosition", position);
        } else {
            Utils.savePreferences("theme" + cdID, position, this);
        }
        intent.putExtra("position" + cdID, position);
        // The settings screen that opened this one is still on the stack, and
        // FLAG_ACTIVITY_CLEAR_TOP brings the flow back to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
