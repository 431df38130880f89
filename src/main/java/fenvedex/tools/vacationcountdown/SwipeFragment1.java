/*
 * Shows one countdown page with its background, name, destination, date and the time left until
 * the trip, all read from preferences keyed by the countdown's suffix. onCreateView picks the
 * background and reads the saved date and display options. It then decides which units and which
 * layout style are visible, returning early with a hint when no date is saved. While the fragment
 * is resumed, tick redraws the numbers once a second through showTimeLeft, which fills only the
 * visible units and switches to the enjoy text once the start time has passed; onPause stops the
 * ticking.
 */
package fenvedex.tools.vacationcountdown;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;

import java.io.IOException;
import java.io.InputStream;

import fenvedex.tools.vacationcountdown.userimage.CropSavedPref;

public class SwipeFragment1 extends Fragment {

    SharedPreferences sP;
    private static final String MSG_KEY = "message_key";
    private static final String BACKGROUND_KEY = "background_key";
    private static final String POS = "position";
    private static final String THEME = "theme";
    private static final String CDID = "cdid";
    private static final String YEAR = "current_year";
    TextView destination,  mytripstarts, enjoy, hours, days, minutes, seconds;
    TextView ldays, lhours, lmins, lsecs, eventdateTV;
    RelativeLayout relbg, relcd;
    int theme;
    static int activeCD;
    RelativeLayout classiccd;
    TableLayout moderncd;
    ImageView suitcase,bgImage;
    int year, month, day;
    String eventdate, eventtime, monthname,place;
    boolean tstopped, purchase;
    String userBackgroundImagePath, whour, wminute;
    boolean t2stopped = false;
    AdView adView;
    Context context;
    int triphour, tripmin;
    TextView[] unitViews;
    /**
     * Seconds per unit, in the same order as unitViews: day, hour, minute, second.
     */
    private static final long[] UNIT_SECONDS = {86400, 3600, 60, 1};
    /**
     * Bound to the main looper so tick can update views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Shows the time left and comes again a second later while there is time left.
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (showTimeLeft()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Builds the same argument bundle as newInstance; onCreateView reads the message, background
     * resource, theme and countdown index back from it.
     */
    public static SwipeFragment1 getInstance(String message, int background, int theme, int cdID){
        Bundle b = new Bundle();
        b.putString(MSG_KEY, message);
        b.putInt(BACKGROUND_KEY, background);
        b.putInt(THEME, theme);
        b.putInt(CDID, cdID);
        SwipeFragment1 fragment = new SwipeFragment1();
        fragment.setArguments(b);
        return fragment;
    }

    public static SwipeFragment1 newInstance(String text,int bgID, int theme, int cdID) {
        SwipeFragment1 fragmentFirst = new SwipeFragment1();
        Bundle args = new Bundle();
        args.putString(MSG_KEY, text);
        args.putInt(BACKGROUND_KEY, bgID);
        args.putInt(THEME, theme);
        args.putInt(CDID, cdID);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_swipe, container, false);
        FrameLayout container1 = view.findViewById(R.id.container);
        sP = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The resource background is set first, so it remains when a stored image cannot be
        // opened.
        container1.setBackground(ContextCompat.getDrawable(getActivity(),getArguments().getInt(BACKGROUND_KEY)));

        Utils.changeStatusBarColor(getActivity());

        // Theme 47 uses the user's own cropped image as background
        if(getArguments().getInt(CDID) == 0){
            if(getArguments().getInt(THEME) == 47){
                Log.d("MAGIC","theme is 47");
                Uri fileUri = Uri.parse(CropSavedPref.getStoredImagePath(getActivity().getApplicationContext(), 1));
                try (InputStream iStream = getActivity().getContentResolver().openInputStream(fileUri)) {
                    Drawable drawable = Drawable.createFromStream(iStream, fileUri.toString());
                    container1.setBackground(drawable);
                } catch (IOException e) {
                    Log.e("Error", e.getMessage());
                }
            }else{
                container1.setBackground(ContextCompat.getDrawable(getActivity(),getArguments().getInt(BACKGROUND_KEY)));
            }
        }else if (getArguments().getInt(CDID) == 1){
            if(getArguments().getInt(THEME) == 47) {
                Uri fileUri = Uri.parse(CropSavedPref.getStoredImagePath(getActivity().getApplicationContext(), 2));
                try (InputStream iStream = getActivity().getContentResolver().openInputStream(fileUri)) {
                    Drawable drawable = Drawable.createFromStream(iStream, fileUri.toString());
                    container1.setBackground(drawable);
                } catch (IOException e) {
                    Log.e("Error", e.getMessage());
                }
            }
        }else if (getArguments().getInt(CDID) == 2){
            if(getArguments().getInt(THEME) == 47) {
                Uri fileUri = Uri.parse(CropSavedPref.getStoredImagePath(getActivity().getApplicationContext(), 3));
                try (InputStream iStream = getActivity().getContentResolver().openInputStream(fileUri)) {
                    Drawable drawable = Drawable.createFromStream(iStream, fileUri.toString());
                    container1.setBackground(drawable);
                } catch (IOException e) {
                    Log.e("Error", e.getMessage());
                }
            }
        }else{
            container1.setBackground(ContextCompat.getDrawable(getActivity(),getArguments().getInt(BACKGROUND_KEY)));
        }

        TextView tvScreenName = view.findViewById(R.id.screen_name);
        tvScreenName.setText(getArguments().getString(MSG_KEY));
        // The name dialog shows the name and saves a new one under "name".
        tvScreenName.setOnClickListener(v -> Utils.showDialog(getActivity(), tvScreenName.getText().toString(), tvScreenName));
        activeCD = getArguments().getInt(POS);

        // The suffix keeps each countdown's preference keys apart, as in "place" + cdID below.
        String cdID = MainActivity.CD_SUFFIX[getArguments().getInt(CDID)];
        destination = view.findViewById(R.id.destination);
        enjoy = view.findViewById(R.id.enjoy);
        eventdateTV = view.findViewById(R.id.eventdateTV);
        days = view.findViewById(R.id.days);
        hours = view.findViewById(R.id.hours);
        minutes = view.findViewById(R.id.minutes);
        seconds = view.findViewById(R.id.seconds);
        ldays = view.findViewById(R.id.ldays);
        lhours = view.findViewById(R.id.lhours);
        lmins = view.findViewById(R.id.lmins);
        lsecs = view.findViewById(R.id.lsecs);
        classiccd = view.findViewById(R.id.classiccd);
        moderncd = view.findViewById(R.id.moderncd);
        suitcase = view.findViewById(R.id.suitcase);

        place = sP.getString("place" + cdID, "");
        destination.setText(place);
        destination.setVisibility(sP.getBoolean("showDest" + cdID, true) ? View.VISIBLE : View.GONE);
        // The string "null" marks a countdown without a saved date: the hint is shown, both
        // countdown layouts are hidden, and unitViews stays null, so showTimeLeft does nothing.
        eventdate = sP.getString("eventDate" + cdID, "null");
        if (eventdate.equals("null")) {
            eventdateTV.setText(R.string.setdatehint);
            classiccd.setVisibility(View.GONE);
            moderncd.setVisibility(View.GONE);
            return view;
        }
        eventtime = sP.getString("eventTime" + cdID, "");
        eventdateTV.setText((eventdate + " " + eventtime).trim());
        year = sP.getInt("year" + cdID, 0);
        // Month and day default to 1 so the DateTime built in showTimeLeft always gets a valid
        // date.
        month = sP.getInt("month" + cdID, 1);
        day = sP.getInt("day" + cdID, 1);
        triphour = sP.getInt("triphour" + cdID, 0);
        tripmin = sP.getInt("tripmin" + cdID, 0);

        // Units left out are counted in the next larger unit shown.
        String[] unitKeys = {"showDays", "showHours", "showMins", "showSecs"};
        TextView[] labels = {ldays, lhours, lmins, lsecs};
        unitViews = new TextView[]{days, hours, minutes, seconds};
        // Each unit and its label share one visibility flag, shown by default; showTimeLeft later
        // reads these visibilities to decide which numbers to fill.
        for (int i = 0; i < unitViews.length; i++) {
            int visibility = sP.getBoolean(unitKeys[i] + cdID, true) ? View.VISIBLE : View.GONE;
            unitViews[i].setVisibility(visibility);
            labels[i].setVisibility(visibility);
        }

        // Classic: the suitcase and "my trip starts in" above the numbers; modern: the numbers alone at modernpos.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) moderncd.getLayoutParams();
        // Style 1 is modern: modernpos 0 puts the numbers below the date, 1 centers them
        // vertically, and any other value aligns them to the bottom.
        if (sP.getInt("cdstyle" + cdID, 0) == 1) {
            classiccd.setVisibility(View.GONE);
            int pos = sP.getInt("modernpos" + cdID, 1);
            if (pos == 0) {
                params.addRule(RelativeLayout.BELOW, R.id.eventdateTV);
            } else {
                params.addRule(pos == 1 ? RelativeLayout.CENTER_VERTICAL : RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
        } else {
            // The classic style keeps classiccd, optionally hides the suitcase, and places the
            // numbers under it.
            suitcase.setVisibility(sP.getBoolean("showSuitcase" + cdID, true) ? View.VISIBLE : View.GONE);
            params.addRule(RelativeLayout.BELOW, R.id.classiccd);
        }
        return view;
    }

    // False once the trip has begun: then the enjoy text stands in for the countdown.
    private boolean showTimeLeft() {
        // Null when onCreateView returned early for a missing date, so the caller does not
        // reschedule the tick.
        if (unitViews == null) {
            return false;
        }
        // Milliseconds from now until the trip date and time, in the default time zone.
        long left = new DateTime(year, month, day, triphour, tripmin).getMillis() - DateTimeUtils.currentTimeMillis();
        if (left <= 0) {
            classiccd.setVisibility(View.GONE);
            moderncd.setVisibility(View.GONE);
            enjoy.setVisibility(View.VISIBLE);
            return false;
        }
        // Whole seconds are left after this step. Each visible unit takes its quotient and passes
        // the remainder down, so a hidden unit's time moves into the next smaller visible unit;
        // for example, 90061 s with hours hidden gives 1 day, 61 minutes and 1 second.
        long rest = left / 1000;
        for (int i = 0; i < unitViews.length; i++) {
            if (unitViews[i].getVisibility() == View.VISIBLE) {
                unitViews[i].setText(String.valueOf(rest / UNIT_SECONDS[i]));
                rest %= UNIT_SECONDS[i];
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs once immediately so the numbers appear without a one-second delay, then keeps
        // itself scheduled.
        tick.run();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes pending ticks so views are not updated while the page is not resumed.
        handler.removeCallbacks(tick);
    }



    @Override
    public void onDestroy(){
        super.onDestroy();
    }

}
