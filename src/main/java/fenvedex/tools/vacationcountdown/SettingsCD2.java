/*
 * Edits the settings of the second countdown: target date and time, destination, which time units
 * to show, classic or modern card style, and background theme or user image. Every value lives in
 * the default SharedPreferences under keys ending in cdID, except the trip2Activated,
 * trip3Activated, selectedCD and timeStr keys. onCreate reads those keys into fields and widgets,
 * and only then attaches the listeners, which write each change straight back. Date, time,
 * destination and notifications are committed through saveData before the screen is left. A Play
 * Billing connection is opened at start, and when the launching intent names a premium theme
 * position, the purchase flow for that theme runs once the connection is ready.
 */
package fenvedex.tools.vacationcountdown;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.stream.Collectors;

import fenvedex.tools.vacationcountdown.bgtheme.ChooseTheme;
import fenvedex.tools.vacationcountdown.bgtheme.ThemeModel;
import fenvedex.tools.vacationcountdown.notifications.NotificationHelper;
import fenvedex.tools.vacationcountdown.userimage.CenterCropDrawable;
import fenvedex.tools.vacationcountdown.userimage.CropSavedPref;
import fenvedex.tools.vacationcountdown.userimage.CropperActivity;

public class SettingsCD2 extends Activity {

    TextView eventdateTV, eventtimeTV, themeName, discount, trip2Switchlabel, sale;
    EditText placeET;
    Button save, buyButton, buyPremium;
    ToggleButton suitcaseSwitch, showDestSwitch, trip1Switch, trip2Switch;
    CheckBox showDays, showHours, showMins, showSecs;
    ImageButton calendarButton, timeButton, changeImage;
    RadioGroup rg, rg2;
    RelativeLayout relsuitcase, relposition, reltheme, relnoads, reltripdetails;
    ImageView general, trip1, trip3, themeImg;
    Spinner spinner;

    /**
     * themeID indexes the bgthemes and themeskus arrays and the thumbnail table. The value 47
     * stands for the user's own cropped image rather than a bundled drawable.
     */
    int themeID, position, bg, cdstyle;
    SharedPreferences sP;
    SimpleDateFormat dateFormat;
    Calendar mCalendar;
    /**
     * Both hold the literal string "null" when nothing is stored. resetCD2Data writes that same
     * marker, and onCreate tests for it with equals.
     */
    static String eventdate, eventtime;
    String month_name, place, eventhour, eventminute;
    String sku;
    boolean hasPremium, adsRemoved, trip2Activated;
    boolean showSuitcase, showDest;
    boolean bshowDays, bshowHours, bshowMins, bshowSecs;
    /**
     * month is kept 1-based, as it is stored in preferences. Each use with Calendar or the date
     * picker subtracts 1.
     */
    private int year, month, day;
    /**
     * triphour is 0-23 and tripmin 0-59, as delivered by TimePickerDialog. premiumThemePosition
     * stays -1 unless the launching intent carries the premiumThemePosition extra.
     */
    int vhour, vmin, triphour, tripmin, premiumThemePosition = -1;
    /**
     * Suffix appended to every per-countdown preference key, so this screen's settings stay apart
     * from those of the other countdown screens.
     */
    String cdID = "CD2";
    Drawable drawable;
    Resources res;
    Context context;
    Activity activity = this;
    Uri uriPath;
    String storedPath;
    /**
     * Request code for CropperActivity. onActivityResult only acts on this code.
     */
    private static final int REQUEST_CROP_CODE = 1;
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 346;
    boolean trip3Activated;
    int startPremiumBGPos = 14;
    boolean userImageSet = false;
    Vector allThemes = new Vector();
    Handler billinghandler;
    private BillingClient billingClient;
    /**
     * One permit: tryAcquire in connectToGooglePlayBilling lets only one startConnection run at a
     * time, and both BillingClientStateListener callbacks return the permit.
     */
    private Semaphore connectionSemaphore = new Semaphore(1);
    private boolean isBillingClientConnected = false;
    List <String> productIds;
    String [] themes;

    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;
    private PurchasesUpdatedListener purchasesUpdatedListener;


    private int retryCount = 0;
    private boolean isConnecting = false;
    /**
     * Delay in milliseconds before a new connection attempt after the billing service disconnects.
     */
    private long retryDelay = 2000;
    String themeToPurchase;


    /**
     * Writes the picked date into mCalendar, which keeps its current time of day, and derives the
     * localized full month name from it. The date is saved through updateDisplay only when it is
     * not earlier than now.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    Locale loc = Locale.getDefault();
                    mCalendar.set(Calendar.YEAR, mYear);
                    mCalendar.set(Calendar.MONTH, mMonth);
                    mCalendar.set(Calendar.DAY_OF_MONTH, mDay);
                    SimpleDateFormat monthDisplayName = new SimpleDateFormat("MMMM", loc);
                    month_name = monthDisplayName.format(mCalendar.getTime());

                    Calendar currentDate = Calendar.getInstance();
                    Date currentdate = currentDate.getTime();
                    Date eventdate = mCalendar.getTime();

                    // The comparison includes mCalendar's time of day. That is the moment onCreate
                    // ran, or the hour and minute from the time picker. So today's date is
                    // accepted only while that time is still ahead of the current clock.
                    if (eventdate.before(currentdate)) {

                        Toast toast = Toast.makeText(activity, getResources().getString(R.string.futuredate), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        Utils.savePreferences("monthname" + cdID, month_name, context);
                        updateDisplay();
                    }

                }
            };


    /**
     * Stores the picked 24-hour values in triphour and tripmin and persists them. It then
     * refreshes eventtimeTV through updateTime and setEventTime.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {

                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    triphour = hourOfDay;
                    tripmin = minute;

                    mCalendar.set(Calendar.HOUR_OF_DAY, triphour);
                    mCalendar.set(Calendar.MINUTE, tripmin);
                    mCalendar.set(Calendar.AM_PM, mCalendar.get(Calendar.AM_PM));
                    updateTime(triphour, tripmin);
                    Utils.savePreferences("triphour" + cdID, triphour, context);
                    Utils.savePreferences("tripmin" + cdID, tripmin, context);
                    setEventTime();
                }
            };

    TimePickerDialog mTimePickerDialog;
    private DatePickerDialog mDatePickerDialog;
    private int mYear, mMonth, mDay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings2);
        context = this;
        res = this.getResources();
        sP = PreferenceManager.getDefaultSharedPreferences(activity);
        allThemes = new Vector();
        //get device locale
        Locale loc = Locale.getDefault();

        mCalendar = Calendar.getInstance();

        dateFormat = Utils.setLocaleDateFormat(loc);
        final Intent intent = getIntent();

        // Theme list position handed on unchanged to ChooseTheme when the background row is
        // tapped. It defaults to 0 when the extra is absent.
        position = intent.getIntExtra("position" + cdID, 0);

        initializeViews();

        try {
            billinghandler = new Handler(Looper.getMainLooper());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Calendar.MONTH is 0-based, so 1 is added to match the stored 1-based month. For example,
        // July is 6 in Calendar and defaults here to 7.
        int defaultYear = Calendar.getInstance().get(Calendar.YEAR);
        int defaultMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;

        int defaultDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int defaultHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int defaultMin = Calendar.getInstance().get(Calendar.MINUTE);

        showSuitcase = sP.getBoolean("showSuitcase" + cdID, true);
        showDest = sP.getBoolean("showDest" + cdID, true);
        eventhour = sP.getString("hour" + cdID, "0");
        eventminute = sP.getString("minute" + cdID, "0");
        triphour = sP.getInt("triphour" + cdID, defaultHour);
        tripmin = sP.getInt("tripmin" + cdID, defaultMin);
        themeID = sP.getInt("theme" + cdID, 0);
        // A missing key yields the "null" marker, and the branches below then skip restoring that
        // field.
        eventdate = sP.getString("eventDate" + cdID, "null");
        eventtime = sP.getString("eventTime" + cdID, "null");
        place = sP.getString("place" + cdID, "null");
        year = sP.getInt("year" + cdID, defaultYear);
        month = sP.getInt("month" + cdID, defaultMonth);
        day = sP.getInt("day" + cdID, defaultDay);

        bshowDays = sP.getBoolean("showDays" + cdID, true);
        bshowHours = sP.getBoolean("showHours" + cdID, true);
        bshowMins = sP.getBoolean("showMins" + cdID, true);
        bshowSecs = sP.getBoolean("showSecs" + cdID, true);

        cdstyle = sP.getInt("cdstyle" + cdID, 0);

        // The hour and minute are stored as strings. A non-numeric stored value makes parseInt
        // throw here.
        vhour = Integer.parseInt(eventhour);
        vmin = Integer.parseInt(eventminute);
        // Seeds the date-listener fields with the stored date. The picker itself is opened from
        // year, month and day.
        mYear = year;
        mMonth = month;
        mDay = day;

        // These setChecked calls run before saveUnitsToShow and the switch listeners are attached,
        // so restoring the widgets does not write the same values back to preferences.
        suitcaseSwitch.setChecked(showSuitcase);
        showDestSwitch.setChecked(showDest);
        showHours.setChecked(bshowHours);
        showDays.setChecked(bshowDays);
        showMins.setChecked(bshowMins);
        showSecs.setChecked(bshowSecs);


        // cdstyle 1 is the modern style: the suitcase row is hidden, the position row is shown,
        // and the stored modernpos (0 top, 1 center, 2 bottom) is checked. Other values leave the
        // layout defaults.
        if (cdstyle == 1) {
            rg.check(R.id.radiomodern);
            relsuitcase.setVisibility(View.GONE);
            relposition.setVisibility(View.VISIBLE);
            //modern position on cards setting
            int mpos = sP.getInt("modernpos" + cdID, 1); //1 center is preset

            if (mpos == 0) {
                rg2.check(R.id.rtop);
            } else if (mpos == 1) {
                rg2.check(R.id.rcenter);
            } else if (mpos == 2) {
                rg2.check(R.id.rbottom);
            }

        }

        //get themes

        setThemes();

        // When the stored hour is 0, the hour and minute are recovered from the saved display
        // string. For example, "7:30 PM" splits into "7" and "30 PM", giving vhour 7.
        if (!eventtime.equals("null")) {
            if (vhour == 0) {
                String[] separated = eventtime.split(":");
                vhour = Integer.parseInt(separated[0]);

                // Only a minute part longer than three characters is parsed, after cutting its
                // last three characters: "30 PM" becomes "30". If the rest does not parse, vmin
                // stays 0. A plain "30" keeps the minute read from preferences.
                if (separated[1].length() > 3) {
                    vmin = 0;
                    try {
                        vmin = Integer.parseInt(separated[1].substring(0, separated[1].length() - 3));
                    } catch (java.lang.NumberFormatException e) {
                    }
                }
            }
        }
        //check if date exists and display it
        if (!eventdate.equals("null")) {
            eventdateTV.setText(eventdate);
            // The date label is rebuilt from the stored year, month and day in the locale format.
            // This replaces the stored eventDate text set just above, so a locale change is
            // reflected.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month - 1);
            cal.set(Calendar.DAY_OF_MONTH, day);
            Date date = cal.getTime();
            eventdateTV.setText(dateFormat.format(date));
        }
        //set time
        setEventTime();

        //check if place exists and retrieve it
        if (!place.equals("null")) {
            placeET.setText(place);

        }

        // These flags are shared across countdowns, with no cdID suffix. trip3Activated is read so
        // that deactivating this countdown can be refused while countdown 3 is on.
        trip2Activated = sP.getBoolean("trip2Activated", false);
        trip3Activated = sP.getBoolean("trip3Activated", false);

        trip2Switch.setChecked(trip2Activated);

        // Inactive countdown: the details and save button are hidden, the stored destination is
        // blanked, and selectedCD is set to 0.
        if (!trip2Activated) {
            reltripdetails.setVisibility(View.GONE);
            save.setVisibility(View.GONE);
            Utils.savePreferences("place" + cdID, "", context);
            place = sP.getString("place" + cdID, "");
            trip2Switchlabel.setText(getString(R.string.activate));
            Utils.savePreferences("selectedCD", 0, context);
        } else {
            // Active countdown: selectedCD becomes 1. The field is cleared here and refilled from
            // preferences in onResume, which runs after onCreate.
            reltripdetails.setVisibility(View.VISIBLE);
            place = sP.getString("place" + cdID, "");
            placeET.setText("");
            save.setVisibility(View.VISIBLE);
            trip2Switchlabel.setText(getString(R.string.owned));
            Utils.savePreferences("selectedCD", 1, context);

        }
        // Notifications are rescheduled from the current stored values. Any exception from
        // NotificationHelper is swallowed, so the screen still opens.
        try {
            NotificationHelper notificationHelper = new NotificationHelper(context);
            notificationHelper.setupNotifications(cdID, context);
        } catch (Exception e) {

        }

        Intent intent1 = getIntent();
        // The extra marks this launch as a theme purchase. It is read again in
        // onBillingSetupFinished to start launchBillingFlowForThemes.
        if (intent1 != null && intent1.hasExtra("premiumThemePosition")) {
            premiumThemePosition = intent1.getIntExtra("premiumThemePosition", -1);
            Log.d("premiumThemePos", "premiumThemePos CD2 -" + premiumThemePosition);
        }
        // setupAds fills hasPremium and adsRemoved, saveUnitsToShow attaches the unit checkbox
        // listeners, and setBackgroundTheme paints the screen from themeID.
        setupAds();
        saveUnitsToShow();
        setBackgroundTheme();

        // Handles results from the purchase flow. Only an OK response with a non-null list is
        // processed, and only items in the PURCHASED state are acted on.
        purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            // Only the first product id of each purchase is examined. Ids starting
                            // with "bg" are theme purchases.
                            String skuPurchased = purchase.getProducts().get(0);
                            if (skuPurchased.startsWith("bg")) {
                                // Item purchased
                                savePreferences("theme" + cdID, premiumThemePosition);
                                // The purchased theme becomes this countdown's theme, and its
                                // product id is stored as an owned flag. setThemes reads flags
                                // like this when deciding whether a theme still needs buying.
                                savePreferences(skuPurchased, true);
                                // Item purchased successfully, reopen this settings screen
                                Intent intent = new Intent(context, SettingsCD2.class);
                                // The screen is relaunched and this instance finished, so onCreate
                                // runs again and shows the newly owned theme.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);

                                finish();
                            }
                            // Purchases are acknowledged once, using the purchase token.
                            // Already-acknowledged ones are skipped.
                            if (!purchase.isAcknowledged()) {
                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                        acknowledgePurchaseResponseListener);
                            }


                        }
                    }
                }
            }
        };

        // Pending purchases are enabled, so purchases can arrive in a non-PURCHASED state. The
        // listener above ignores those.
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        connectToGooglePlayBilling();

        // Checking the switch activates countdown 2 and reveals its details. Unchecking it is
        // refused while countdown 3 is active: the switch is set back on and a toast explains why.
        trip2Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    trip2Switch.setChecked(true);
                    trip2Switchlabel.setText(getString(R.string.owned));
                    savePreferences("trip2Activated", true);
                    savePreferences("selectedCD", 1);
                    trip2Activated = true;
                    reltripdetails.setVisibility(View.VISIBLE);
                    save.setVisibility(View.VISIBLE);
                } else {
                    if (trip3Activated) {
                        Toast toast = Toast.makeText(activity, "Cannot deactivate countdown 2 if countdown 3 is activated. Deactive countdown 3 first.", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        trip2Switch.setChecked(true);
                    } else {
                        savePreferences("trip2Activated", false);
                        trip2Switchlabel.setText(getString(R.string.activate));
                        savePreferences("selectedCD", 0);
                        trip2Activated = false;
                        reltripdetails.setVisibility(View.GONE);
                        save.setVisibility(View.GONE);

                        // The notification IDs 20 through 39 are cancelled when this countdown is
                        // turned off.
                        for (int i = 20; i < 40; i++) {
                            NotificationHelper.cancelNotification(context, i);
                        }
                    }
                }
            }
        });

        // Any typed destination is stored first, so onResume can restore it after the theme
        // chooser returns. callingActivity 2 identifies this screen to ChooseTheme.
        reltheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String placefield = placeET.getText().toString();
                if (placeET.getText().toString().length() > 0) {
                    Utils.savePreferences("place" + cdID, placefield, context);
                }
                Intent intent = new Intent(v.getContext(), ChooseTheme.class);
                intent.putExtra("callingActivity", 2);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });

        // Stores the suitcase visibility as soon as it changes; no save step is needed.
        suitcaseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Utils.savePreferences("showSuitcase" + cdID, true, context);
                } else {
                    Utils.savePreferences("showSuitcase" + cdID, false, context);
                }
            }
        });

        showDestSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    savePreferences("showDest" + cdID, true);
                } else {
                    savePreferences("showDest" + cdID, false);
                }
            }
        });

        // Switching to the general settings requires a valid saveData, that is, a non-empty
        // destination. Otherwise the user stays here and sees the toast.
        general.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saveData()) {
                    Intent myIntent = new Intent(v.getContext(), Settings.class);
                    startActivity(myIntent);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    finish();
                }
            }
        });

        // The countdown 1 tab requires a valid save only while countdown 2 is active. An inactive
        // countdown can be left without a destination.
        trip1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trip2Activated) {
                    if (saveData()) {
                        Intent myIntent = new Intent(v.getContext(), Settings1.class);
                        startActivity(myIntent);
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        finish();
                    }
                } else {
                    Intent myIntent = new Intent(v.getContext(), Settings1.class);
                    startActivity(myIntent);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    finish();
                }
            }
        });

        trip3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trip2Activated) {
                    if (saveData()) {
                        Intent myIntent = new Intent(v.getContext(), Settings3.class);
                        startActivity(myIntent);
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        finish();
                    }
                } else {
                    // Leaving an inactive countdown 2 for countdown 3 first resets its date, time
                    // and place to the "null" marker.
                    resetCD2Data();
                    Intent myIntent = new Intent(v.getContext(), Settings3.class);
                    startActivity(myIntent);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    finish();
                }
            }
        });

        // Style changes are saved immediately and swap which option row is visible: classic shows
        // the suitcase row, modern the position row.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioclassic) {
                    savePreferences("cdstyle" + cdID, 0);
                    relsuitcase.setVisibility(View.VISIBLE);
                    relposition.setVisibility(View.GONE);
                } else if (checkedId == R.id.radiomodern) {
                    savePreferences("cdstyle" + cdID, 1);
                    relsuitcase.setVisibility(View.GONE);
                    relposition.setVisibility(View.VISIBLE);
                }
            }
        });

        // Stores the modern card position as 0 top, 1 center or 2 bottom.
        rg2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rtop) {
                    savePreferences("modernpos" + cdID, 0);
                } else if (checkedId == R.id.rcenter) {
                    savePreferences("modernpos" + cdID, 1);

                } else if (checkedId == R.id.rbottom) {
                    savePreferences("modernpos" + cdID, 2);
                }
            }
        });

        calendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(v);
            }
        });

        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(v);
            }
        });

        // Returns to MainActivity only after saveData accepts the input.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saveData()) {
                    goToMainAndFinish();
                }
            }
        });

        // The crop result comes back through onActivityResult with REQUEST_CROP_CODE.
        changeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cropIntent = new Intent().setClass(activity, CropperActivity.class);
                startActivityForResult(cropIntent, REQUEST_CROP_CODE);
            }
        });
    }


    /**
     * Builds the time label from the stored date plus triphour and tripmin. It uses a fresh local
     * Calendar, so the mCalendar field is not touched.
     */
    private void setEventTime() {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month - 1);
        mCalendar.set(Calendar.DAY_OF_MONTH, day);
        mCalendar.set(Calendar.HOUR, triphour);
        mCalendar.set(Calendar.MINUTE, tripmin);
        Date mDate = mCalendar.getTime();

        // AM_PM follows the 24-hour value: 0-11 gives AM and 12-23 gives PM.
        if (triphour >= 12) {
            mCalendar.set(Calendar.AM_PM, Calendar.PM);
        } else {
            mCalendar.set(Calendar.AM_PM, Calendar.AM);
        }

        boolean use24hr = DateFormat.is24HourFormat(getApplicationContext());
        mDate = mCalendar.getTime();

        // The device's 24-hour setting picks the pattern. For 15:05 the label reads "3:05 PM" with
        // the 12-hour pattern or "15:05" with the 24-hour one.
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm aa");
        if (use24hr) {
            sdf = new SimpleDateFormat("H:mm");
        }

        String strDate = sdf.format(mDate);
        eventtimeTV.setText(strDate);
    }

    /**
     * Commits the time and destination and reschedules notifications. It returns false only when
     * the destination is empty; callers then keep the user on this screen.
     */
    private boolean saveData() {

        String placeString = placeET.getText().toString();
        String timeStr = eventtimeTV.getText().toString();
        // The time label text, hour and minute are saved before the destination check, so they
        // persist even when saving is refused.
        Utils.savePreferences("eventTime" + cdID, timeStr, context);
        Utils.savePreferences("triphour" + cdID, triphour, context);
        Utils.savePreferences("tripmin" + cdID, tripmin, context);
        try {
            NotificationHelper notificationHelper = new NotificationHelper(context);
            notificationHelper.setupNotifications(cdID, context);
        } catch (Exception e) {

        }

        //check place for valid input
        if (placeString.length() < 1) {
            // An empty destination is rejected with a toast, and the place key keeps its previous
            // value.
            Toast.makeText(activity, getResources().getString(R.string.enterdest), Toast.LENGTH_LONG).show();
            return false;
        }

        Utils.savePreferences("place" + cdID, placeString, context);

        return true;
    }
    /**
     * Opens the Play Billing connection unless it is already open or another attempt holds the
     * semaphore. A disconnect releases the permit and schedules another attempt on the main looper
     * after retryDelay.
     */
    private void connectToGooglePlayBilling() {
        if (isBillingClientConnected) {
            return;
        }

        if (!connectionSemaphore.tryAcquire()) {
            return;
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                isBillingClientConnected = false;
                connectionSemaphore.release();
                billinghandler.postDelayed(() -> connectToGooglePlayBilling(), retryDelay);
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isBillingClientConnected = true;

                    // A theme purchase is launched only when this screen was opened with the
                    // premiumThemePosition extra.
                    Intent intent2 = getIntent();
                    if (intent2 != null && intent2.hasExtra("premiumThemePosition")) {
                        launchBillingFlowForThemes();
                    }


                }

                // The permit is released whatever the response code, so a failed setup does not
                // block later attempts.
                connectionSemaphore.release();
            }
        });
    }
    /**
     * Theme 47 loads the user's stored image. Any other theme uses the drawable resolved by Misc,
     * scaled with CenterCropDrawable on the content view.
     */
    private void setBackgroundTheme() {
        Misc.setImgReferences();
        bg = Misc.setUserTheme(themeID);
        userImageSet = sP.getBoolean("userImageSet" + cdID,false);

        if (themeID == 47) {
            setupUserBG();
        } else {
            View rootView = findViewById(android.R.id.content);
            Drawable bgDrawable = ContextCompat.getDrawable(context, bg);
            rootView.setBackground(new CenterCropDrawable(bgDrawable));
        }
    }

    /**
     * Paints the window background with the theme at theme_position and stores that position as
     * this countdown's theme.
     */
    private void setBG(int theme_position) {
        bg = Misc.setUserTheme(theme_position);
        drawable = ContextCompat.getDrawable(getApplicationContext(), bg);
        SettingsCD2.this.getWindow().setBackgroundDrawable(new CenterCropDrawable(drawable));
        savePreferences("theme" + cdID, theme_position);
    }


    /**
     * Any result from the cropper that carries data is applied, whatever resultCode is. The image
     * is opened from its URI, shown center-cropped, and remembered. Read errors are only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CROP_CODE && data != null) {
                Uri imageUri = data.getData();
                try (InputStream inputStream = getContentResolver().openInputStream(imageUri)) {
                    Drawable userDrawable = Drawable.createFromStream(inputStream,imageUri.toString());
                    findViewById(android.R.id.content).setBackground(new CenterCropDrawable(userDrawable));

                    // The image URI is stored under index 2, and userImageSet marks that a custom
                    // image exists for this countdown.
                    CropSavedPref.setStoredImagePath(this, 2, imageUri);
                    savePreferences("userImageSet" + cdID , true);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

    }


    /**
     * The dialog uses 12-hour mode only for locale strings starting with en_US, en_GB or en_PH;
     * all others get 24-hour mode. Either way it opens at triphour and tripmin.
     */
    private void showTimePicker(View v) {
        if (Locale.getDefault().toString().startsWith("en_US") || Locale.getDefault().toString().startsWith("en_GB") || Locale.getDefault().toString().startsWith("en_PH")) {
            mTimePickerDialog = new TimePickerDialog(v.getContext(), R.style.TimeDialogTheme1, mTimeSetListener, triphour, tripmin, false);
        } else {
            mTimePickerDialog = new TimePickerDialog(v.getContext(), R.style.TimeDialogTheme1, mTimeSetListener, triphour, tripmin, true);
        }

        mTimePickerDialog.setCancelable(true);
        mTimePickerDialog.show();
    }


    /**
     * Persists the date held in mCalendar: the label text, the 1-based month, month name, year and
     * day. It then reloads year, month and day from sP, which showDatePicker and setEventTime
     * read.
     */
    private void updateDisplay() {
        eventdateTV.setText(dateFormat.format(mCalendar.getTime()));
        int newmonth = mCalendar.get(Calendar.MONTH) + 1;
        Utils.savePreferences("month" + cdID, newmonth, context);
        Utils.savePreferences("monthname" + cdID, month_name, context);
        Utils.savePreferences("year" + cdID, mCalendar.get(Calendar.YEAR), context);
        Utils.savePreferences("day" + cdID, mCalendar.get(Calendar.DAY_OF_MONTH), context);
        Utils.savePreferences("eventDate" + cdID, eventdateTV.getText().toString(), context);

        // The defaults 2023, 1 and 1 apply only if a key is missing from sP.
        year = sP.getInt("year" + cdID, 2023);
        month = sP.getInt("month" + cdID, 1);
        day = sP.getInt("day" + cdID, 1);
    }


    /**
     * The stored 1-based month is converted for the 0-based picker; for example, a stored 3 opens
     * the picker on the month with index 2.
     */
    private void showDatePicker(View v) {
        int pickerMonth = month - 1;
        mDatePickerDialog = new DatePickerDialog(v.getContext(), R.style.DateDialogTheme1, mDateSetListener, year, pickerMonth, day);
        mDatePickerDialog.setCancelable(true);
        mDatePickerDialog.show();
    }


    /**
     * Formats hr and min into a time string by locale. en_US gets a 12-hour form with AM or PM;
     * every other locale gets a 24-hour form with a trailing space and a suffix, which is "Uhr"
     * for German and empty otherwise.
     */
    private void updateTime(int hr, int min) {
        String AM_PM = "";
        String timeString;

        if(Locale.getDefault().toString().startsWith("en_US")) {
            AM_PM = "PM";
            // 12-hour conversion: 15 becomes "3:05 PM" for minute 5, 0 becomes 12 AM, 12 stays 12
            // PM, and 1-11 are AM.
            if (hr > 12) {
                hr = hr - 12;
            } else if (hr == 0) {
                hr = hr + 12;
                AM_PM = "AM";
            } else if (hr == 12) {
                AM_PM = "PM";
            } else {
                AM_PM = "AM";
            }
            String minuteString = "" + min;
            if (min < 10) {
                minuteString = "0" + min;
            }

            timeString = hr + ":" + minuteString + " " + AM_PM;
        } else if (Locale.getDefault().toString().startsWith("es_")){
            //24 hr format
            AM_PM = "";

            String minuteString = "" + min;
            if (min < 10) {
                minuteString = "0" + min;
            }

            timeString = hr + ":" + minuteString + " " + AM_PM;

        } else if (Locale.getDefault().toString().startsWith("de_")){
            //24 hr format
            AM_PM = "Uhr";

            String minuteString = "" + min;
            if (min < 10) {
                minuteString = "0" + min;
            }

            timeString = hr + ":" + minuteString + " " + AM_PM;

        }  else if (Locale.getDefault().toString().startsWith("ja_")){
            //24 hr format
            AM_PM = "";

            String minuteString = "" + min;
            if (min < 10) {
                minuteString = "0" + min;
            }

            timeString = hr + ":" + minuteString + " " + AM_PM;

        }
        else { //24 hr format

            AM_PM = "";

            String minuteString = "" + min;
            if (min < 10) {
                minuteString = "0" + min;
            }

            timeString = hr + ":" + minuteString + " " + AM_PM;
        }
        // The string goes to the shared timeStr key, which has no cdID suffix. The hour and minute
        // are saved from the fields rather than from hr and min, then the label is refreshed.
        Utils.savePreferences("timeStr", timeString, context);
        Utils.savePreferences("triphour" + cdID, triphour, context);
        Utils.savePreferences("tripmin" + cdID, tripmin, context);
        setEventTime();

    }


    /**
     * Centered short toast; the other two messages below use their string resources and the
     * default position.
     */
    private void showMsgAlreadyPaidAds() {
        Toast toast = Toast.makeText(getApplicationContext(), "Thank you. You already paid to remove the ads. All ads are now removed.", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    private void showMsgAlreadyPaid() {
        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.alreadypurchasedBG), Toast.LENGTH_SHORT);
        toast.show();
    }

    private void showMsgBgPaid() {
        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.thankyoupurchaseBG), Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Writes through the default SharedPreferences with apply, so the value is readable in memory
     * at once while the disk write happens later.
     */
    private void savePreferences(String key, int value) {
        final SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = preference.edit();
        editor.putInt(key, value);
        editor.apply();
    }


    private void savePreferences(String key, boolean value) {
        final SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(key, value);
        editor.apply();

    }

    /**
     * Refills the destination from preferences each time the screen returns to the foreground,
     * including right after onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        placeET.setText(sP.getString("place" + cdID, ""));
    }

    /**
     * Keeps the chosen units contiguous. Minutes cannot be shown between days and seconds without
     * hours, and minutes are forced on when hours and seconds are both shown. Each change is saved
     * at once.
     */
    private void saveUnitsToShow(){
        showDays.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With days on and hours off, minutes are disabled and their flag cleared. For
                // example, days plus minutes alone is not allowed.
                if(showDays.isChecked()){
                    bshowDays = true;
                    if (!bshowHours){
                        showMins.setEnabled(false);
                        bshowMins = false;
                    } else if (bshowHours){
                        showMins.setEnabled(true);
                    }
                } else if (!showDays.isChecked()){
                    bshowDays = false;
                    showMins.setEnabled(true);
                }
                savePreferences("showDays" + cdID, bshowDays);

            }
        });


        showHours.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning hours off while days are on disables minutes and clears their flag. With
                // days off, minutes stay selectable.
                if(showHours.isChecked()){
                    bshowHours = true;
                    showMins.setEnabled(true);
                } else if(!showHours.isChecked()){
                    bshowHours = false;
                    if (bshowDays){
                        showMins.setEnabled(false);
                        bshowMins = false;
                    }else if (!bshowDays){
                        showMins.setEnabled(true);
                    }
                }
                savePreferences("showHours" + cdID, bshowHours);

            }
        });

        showMins.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(showMins.isChecked()){
                    bshowMins = true;
                } else if(!showMins.isChecked()){
                    bshowMins = false;
                    // Unchecking minutes is undone when hours and seconds are both shown. The
                    // setChecked call re-enters this listener, which saves true.
                    if (bshowHours && bshowSecs){
                        bshowMins = true;
                        showMins.setChecked(true);
                    }
                }
                savePreferences("showMins" + cdID, bshowMins);

            }
        });

        showSecs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(showSecs.isChecked()){
                    bshowSecs = true;

                    // Showing seconds with hours on forces minutes back on, so no unit is skipped
                    // between them.
                    if (!bshowMins && bshowHours){
                        bshowMins = true;
                        showMins.setChecked(true);
                    }

                } else if(!showSecs.isChecked()){
                    bshowSecs = false;
                }
                savePreferences("showSecs" + cdID, bshowSecs);
            }
        });
    }

    /**
     * An empty stored path leaves a plain gray background. Below Android 13, a missing storage
     * permission sends the user to askForPermission before loading; on 13 and later the image is
     * loaded directly.
     */
    private void setupUserBG() {
        storedPath = sP.getString("backgroundImageCD2", "");

        Log.d("vc38", "USERIMGTEST - storedpath " + storedPath);

        if (storedPath.isEmpty()) {
            SettingsCD2.this.getWindow().setBackgroundDrawableResource(R.color.gray28);
        } else {
            uriPath = Uri.parse(storedPath);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Permission is missing, prompt the user for it
                     askForPermission();
                } else {
                    getAndSetUserBG(uriPath);
                }
            } else {
                    Log.d("vc38", "Permission has already been granted? " + storedPath);

                getAndSetUserBG(uriPath);
            }
        }
    }

    /**
     * The ad and premium flags are stored under the product ids held in the skuremoveads and
     * skupremium string resources.
     */
    private void setupAds(){
        adsRemoved = sP.getBoolean(res.getString(R.string.skuremoveads), false);
        hasPremium = sP.getBoolean(res.getString(R.string.skupremium), false);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse. The
     * translucent flag is cleared so the status bar color can take effect.
     */
    private void changeStatusBarColor(String color) {
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        int statusBarColor = Color.parseColor(color);
        window.setStatusBarColor(statusBarColor);
    }


    /**
     * Opens MainActivity and finishes this screen, so going back does not return here.
     */
    private void goToMainAndFinish() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        this.finish();
    }

    /**
     * Asks for read permission with request code 346, or loads the stored image at once if the
     * permission is already granted.
     */
    public void requestRead() {
        // Check if the read permission is already available.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else {
            // Permission has already been granted
            getAndSetUserBG(uriPath);
        }
    }

    /**
     * Loads the image at the given URI as the window background. An IOException falls back to the
     * gray color.
     */
    private void getAndSetUserBG(Uri uriPath){
        try (InputStream inputStream = getContentResolver().openInputStream(uriPath)) {
            drawable = Drawable.createFromStream(inputStream,uriPath.toString());
            SettingsCD2.this.getWindow().setBackgroundDrawable(drawable);
        } catch (IOException e) {
            SettingsCD2.this.getWindow().setBackgroundDrawableResource(R.color.gray28);
        }
    }

    /**
     * Binds every widget field. It must run before onCreate reads preferences into these widgets.
     */
    private void initializeViews(){
        trip2Switch = findViewById(R.id.trip2Switch);
        trip2Switchlabel = findViewById(R.id.switchtxt);
        reltripdetails= findViewById(R.id.reltripdetails);
        general = findViewById(R.id.general);
        trip1 = findViewById(R.id.trip1);
        trip3 = findViewById(R.id.trip3);
        discount = findViewById(R.id.discount);
        rg = findViewById(R.id.rg);
        rg2 = findViewById(R.id.rg2);
        buyPremium = findViewById(R.id.buyPremium);
        buyButton = findViewById(R.id.buyButton);
        spinner = findViewById(R.id.spinner);
        themeName = findViewById(R.id.themenamex);
        showDays = findViewById(R.id.cbdays);
        showHours = findViewById(R.id.cbhours);
        showMins = findViewById(R.id.cbmins);
        sale = findViewById(R.id.sale);
        showSecs = findViewById(R.id.cbsecs);
        relnoads = findViewById(R.id.relAds);
        relposition = findViewById(R.id.relposition);
        relsuitcase = findViewById(R.id.relsuitcase);
        reltheme = findViewById(R.id.background);
        showDestSwitch = findViewById(R.id.destSwitch);
        suitcaseSwitch = findViewById(R.id.suitcaseSwitch);
        calendarButton = findViewById(R.id.cal1);
        timeButton = findViewById(R.id.time1);
        changeImage = findViewById(R.id.change);
        save = findViewById(R.id.save);
        eventdateTV = findViewById(R.id.eventdatefield1);
        eventtimeTV = findViewById(R.id.eventtimefield1);
        themeImg = findViewById(R.id.themeimg);
        // Focus is moved to a dummy view so the destination field does not take focus when the
        // screen opens.
        findViewById(R.id.dummyfocus).setFocusableInTouchMode(true);
        findViewById(R.id.dummyfocus).requestFocus();
        placeET = findViewById(R.id.placename);
        placeET.clearFocus();
    }

    /**
     * Builds a ThemeModel for each title, marking which ones still need purchasing. It then shows
     * the current theme's title and thumbnail, so themeID must be a valid index into both arrays.
     */
    private void setThemes() {
        String[] bgTitles = getResources().getStringArray(R.array.bgthemes);
        String[] skuThemes = getResources().getStringArray(R.array.themeskus);


        ArrayList<ThemeModel> daymodeThemes = new ArrayList<>();
        boolean p_skupurchase;
        boolean premium_bg;
        boolean p_themeEnabled;

        for (int i = 0; i < bgTitles.length; i++) {
            // Indexes 13 and above are premium. They are purchasable unless hasPremium or the flag
            // stored under sku is true.
            premium_bg = (i >= 13);  // After this, only premium
            p_skupurchase = sP.getBoolean(sku, false);
            p_themeEnabled = (hasPremium || p_skupurchase);
            boolean enablePurchase = (premium_bg && !p_themeEnabled);

            int drawableId = ChooseTheme.getDrawableIdForTheme(i);

            // Index 47, the user-image slot, is never offered for purchase.
            if (i == 47){
                enablePurchase = false ;
            }

            ThemeModel item = new ThemeModel(bgTitles[i], skuThemes[i],  drawableId, enablePurchase);


            daymodeThemes.add(item);
        }

        themeName.setText(bgTitles[themeID]);
        themeImg.setImageResource(Misc.getThumbImageIds()[themeID]);

    }


    /**
     * Back behaves like save while the countdown is active and stays put if the destination is
     * empty. An inactive countdown is reset to the "null" markers before returning to
     * MainActivity.
     */
    @Override
    public void onBackPressed() {

        if (trip2Activated) {
            if (saveData()) {
                goToMainAndFinish();
            }
        }
        else {
            resetCD2Data();
            goToMainAndFinish();
        }
    }

    /**
     * Queries details for every theme product id, then launches the purchase flow only for the one
     * at premiumThemePosition. If that id is not among the returned details, nothing is launched.
     */
    private void launchBillingFlowForThemes() {
        List<String> productIds;
        Context appContext = getApplicationContext();
        String[] productIdArray = appContext.getResources().getStringArray(R.array.themeskus);

        productIds = new ArrayList<>(2);
        for ( String product : productIdArray ) {
            productIds.add(product);
        }

        // premiumThemePosition must be a valid index into themeskus; the caller only runs this
        // when the intent carried the extra.
        themeToPurchase = productIdArray[premiumThemePosition];
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productIds
                        .stream()
                        .map(
                                prodId ->
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId(prodId)
                                                .setProductType(BillingClient.ProductType.INAPP)
                                                .build())
                        .collect(Collectors.toList())
                ).build();


        // The callback loops over the returned list and compares product ids with themeToPurchase,
        // which was set before the query.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
            for (ProductDetails productDetails : productDetailsList) {
                if (productDetails.getProductId().equals(themeToPurchase)) {
                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                            Arrays.asList(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .build()
                            );
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();
                    billingClient.launchBillingFlow(SettingsCD2.this, billingFlowParams);
                }
            }
        });

    }

    /**
     * Coming back from another activity replaces this instance with a new one, so onCreate rereads
     * all preferences, including a theme chosen meanwhile.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        finish();

        Intent intent = new Intent(getApplicationContext(), activity.getClass());
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Writes the "null" marker that onCreate treats as no stored date, time or place.
     */
    private void resetCD2Data() {
        Utils.savePreferences("eventDate" + cdID, "null", context);
        Utils.savePreferences("eventTime" + cdID, "null", context);
        Utils.savePreferences("place" + cdID, "null", context);
    }

    /**
     * Below Android 13, asks for read permission with request code 78 when it is missing;
     * otherwise the stored image is loaded directly.
     */
    private void askForPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted, prompt the user for permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        78);
            } else {
                getAndSetUserBG(uriPath);
            }
        } else {
            getAndSetUserBG(uriPath);
        }

    }


    /**
     * Only request code 78 is handled. A grant loads the stored image; a denial or an empty result
     * shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 78) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getAndSetUserBG(uriPath);

        } else {
            Toast.makeText(this, "You can't use this feature without granting permission!", Toast.LENGTH_SHORT).show();
        }
    }


}
