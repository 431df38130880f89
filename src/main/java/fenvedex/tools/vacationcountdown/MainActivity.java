/*
 * Shows one countdown at a time in a fragment and lets horizontal flings step between the
 * countdowns that are switched on. The shown index (0..2) lives in selectedCD and is mirrored to
 * the "selectedCD" preference. dispatchTouchEvent feeds every touch to the swipe helper, whose
 * callbacks go through moveTo to showCountdown, which builds a new fragment and swaps it in.
 * Settings and Entertainment are opened with this activity finished, and those screens return by
 * starting a new one.
 */
package fenvedex.tools.vacationcountdown;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

/**
 * Start screen: the selected countdown, swiped left/right through the active countdowns.
 */
public class MainActivity extends FragmentActivity implements SwipeDirectionsCallback {

    // The preference key suffix (cdID) of countdown 1, 2 and 3.
    public static final String[] CD_SUFFIX = {"", "CD2", "CD3"};
    /**
     * Default countdown names, indexed by selectedCD just like CD_SUFFIX.
     */
    private static final int[] CD_NAME = {R.string.countdown1, R.string.countdown2, R.string.countdown3};

    SharedPreferences sP;
    SwipeHelper swipeHelper;
    int selectedCD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        sP = PreferenceManager.getDefaultSharedPreferences(this);
        // Not getSwipeInstance: that keeps the first activity's callback for the whole process.
        swipeHelper = new SwipeHelper(this);
        Utils.subscribeNotificationTopic(sP, this);

        // The settings screens write this preference, for example 2 when countdown 3 is switched
        // on. Passing 0 as both animation ids shows the first fragment without animation.
        selectedCD = sP.getInt("selectedCD", 0);
        showCountdown(0, 0);

        findViewById(R.id.settings).setOnClickListener(v -> openAndFinish(Settings.class));
        findViewById(R.id.entertainment).setOnClickListener(v -> openAndFinish(Entertainment.class));
    }

    private void showCountdown(int enterAnim, int exitAnim) {
        // The suffix turns the key into, for example, "themeCD3" for selectedCD 2.
        int theme = sP.getInt("theme" + CD_SUFFIX[selectedCD], 0);
        // Rebuilds Misc's arrays before setUserTheme indexes them with theme.
        Misc.setImgReferences();
        SwipeFragment1 fragment = SwipeFragment1.newInstance(sP.getString("name", getString(CD_NAME[selectedCD])),
                Misc.setUserTheme(theme), theme, selectedCD);
        // Replace rather than add, so the frame only ever holds the fragment of the countdown
        // being shown.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(enterAnim, exitAnim)
                .replace(R.id.mainframe, fragment)
                .commit();
    }

    private boolean isActive(int cd) {
        // Countdown 1 (index 0) is always active; the other two depend on their activation flags.
        return cd == 0
                || (cd == 1 && sP.getBoolean("trip2Activated", false))
                || (cd == 2 && sP.getBoolean("trip3Activated", false));
    }

    // Steps from the shown countdown to the nearest active one that way; none at the ends.
    private void moveTo(int step, int enterAnim, int exitAnim) {
        // Walks one index at a time in the step direction until it finds an active countdown. For
        // example, from 0 with countdown 2 off and 3 on, step +1 skips 1 and selects 2. From 0
        // with step -1 the loop never runs, so nothing changes.
        for (int cd = selectedCD + step; cd >= 0 && cd < CD_SUFFIX.length; cd += step) {
            if (isActive(cd)) {
                selectedCD = cd;
                Utils.savePreferences("selectedCD", cd, this);
                showCountdown(enterAnim, exitAnim);
                return;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every touch before normal dispatch, so a fling over the fragment's
        // views still counts; the super result is still returned so those views keep working.
        swipeHelper.getGestureInstance(this).onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onSwipeLeft() {
        // A left fling moves to the next higher index with a slide.
        moveTo(1, R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onSwipeRight() {
        // A right fling moves to the next lower index with a fade.
        moveTo(-1, R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Vertical flings are deliberately ignored.
     */
    @Override
    public void onSwipeTop() {
    }

    @Override
    public void onSwipeBottom() {
    }

    // Settings and Entertainment come back by starting a new MainActivity.
    private void openAndFinish(Class<?> cls) {
        startActivity(new Intent(this, cls));
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        finish();
    }
}
