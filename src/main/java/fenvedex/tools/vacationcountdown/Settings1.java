/*
 * Shows and edits the settings of one countdown: the destination, event date and time, which units
 * to show, the classic or modern style, and the background theme or user image. onCreate reads
 * every value from the default SharedPreferences under keys ending in cdID, fills the views, then
 * attaches listeners so most later changes are written back at once. The date and time pickers
 * feed mCalendar and the year, month, day, triphour and tripmin fields that setEventTime formats.
 * saveData gates every way out of the screen on a non-empty destination. A Play Billing client
 * starts a theme purchase when the launching intent carries premiumThemePosition, and its purchase
 * listener stores the bought theme and restarts the activity.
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
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.stream.Collectors;

import fenvedex.tools.vacationcountdown.bgtheme.ChooseTheme;
import fenvedex.tools.vacationcountdown.bgtheme.ThemeModel;
import fenvedex.tools.vacationcountdown.notifications.NotificationHelper;
import fenvedex.tools.vacationcountdown.userimage.CenterCropDrawable;
import fenvedex.tools.vacationcountdown.userimage.CropSavedPref;
import fenvedex.tools.vacationcountdown.userimage.CropperActivity;

public class Settings1 extends Activity {
    /**
     * Picks the root background from themeID: id 47 goes to the user image path in setupUserBG,
     * and any other id is mapped by Misc.setUserTheme to a drawable resource wrapped in
     * CenterCropDrawable. themeID and sP must already be loaded, so onCreate calls this only after
     * reading the prefs.
     */
    void setBackgroundTheme()
    {
        Misc.setImgReferences();
        bg = Misc.setUserTheme(themeID);
        userImageSet = sP.getBoolean("userImageSet" + cdID,false);
        if(themeID == 47){
            setupUserBG();
        }
        else {
            View rootView = findViewById(android.R.id.content);
            bg = Misc.setUserTheme(themeID);
            Drawable bgDrawable = ContextCompat.getDrawable(context, bg);
            rootView.setBackground(new CenterCropDrawable(bgDrawable));
        }
    }
    /**
     * Handles only results tagged REQUEST_CROP_CODE that carry data. The returned URI is decoded
     * into a Drawable, shown as the background, stored through CropSavedPref in slot 1, and the
     * userImageSet flag is saved. On an IOException the trace is printed and neither the
     * background nor the prefs change.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CROP_CODE && data != null) {
            Uri selectedImage = data.getData();
            // try-with-resources closes the stream even when decoding throws.
            try (InputStream inputStream = getContentResolver().openInputStream(selectedImage)) {
                Drawable d = Drawable.createFromStream(inputStream, selectedImage.toString());
                findViewById(android.R.id.content).setBackground(new CenterCropDrawable(d));
                CropSavedPref.setStoredImagePath(this, 1, selectedImage);
                savePreferences("userImageSet" + cdID,true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Holds the stored date text, or the literal string "null" when no date has been saved yet.
     * onCreate checks for that sentinel before showing it.
     */
    static String eventdate;
    static String eventtime;

    /**
     * Default SharedPreferences, read once in onCreate. The fields loaded from it are then kept
     * current by the listeners.
     */
    SharedPreferences sP;

    EditText placeET;

    TextView eventdateTV, eventtimeTV, discount;
    ImageButton calendarButton, timeButton, changeImage;
    Spinner spinner;
    boolean showSuitcase;
    String sku;
    // Other variables
    int bg;
    SimpleDateFormat dateFormat;
    Calendar mCalendar;
    TextView sale;
    String month_name;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int year;
    private int month;
    private int day;
    int vhour, vmin;

    String place;
    String storedPath;
    Uri uriPath;
    /**
     * Stays -1 unless the launching intent carries "premiumThemePosition". It indexes the
     * themeskus array in launchBillingFlowForThemes and is saved as the theme after a successful
     * purchase.
     */
    int premiumThemePosition = -1;
    /**
     * Empty, so a key such as "place" + cdID resolves to plain "place".
     */
    String cdID = "";
    private static final int REQUEST_CROP_CODE = 888;
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 346;
    Activity activity = this;
    Button buyPremium,buyButton;
    String[] themes;
    boolean hasPremium;
    private BillingClient billingClient;
    /**
     * One permit. connectToGooglePlayBilling takes it with tryAcquire, so only one startConnection
     * is pending at a time, and both billing callbacks give it back.
     */
    private Semaphore connectionSemaphore = new Semaphore(1);
    boolean adsRemoved;
    String themeToPurchase;
    String adIDinter;
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;
    private PurchasesUpdatedListener purchasesUpdatedListener;
    int startPremiumBGPos = 14;
    int position;
    boolean userImageSet = false;
    boolean bshowDays, bshowHours, bshowMins, bshowSecs;
    int cdstyle;
    Resources res;
    RadioGroup rg,rg2;
    CheckBox showDays,showHours,showMins,showSecs;
    boolean showDest;
    Context context;
    Button save;
    ImageView themeImg,general,trip2,trip3;
    /**
     * Set true when billing setup returns OK and false on disconnect. It lets
     * connectToGooglePlayBilling return early instead of reconnecting a live client.
     */
    private boolean isBillingClientConnected = false;
    Handler billinghandler;
    FrameLayout adContainerView;
    AdView adView;
    TextView themeName;
    ToggleButton suitcaseSwitch,showDestSwitch,trip2Switch;
    List<String> productIds;
    RelativeLayout reltripdetails, relnoads, reltheme,relposition,relsuitcase;
    TimePickerDialog mTimePickerDialog;
    private DatePickerDialog mDatePickerDialog;
    int themeID;
    int triphour,tripmin; //these are for the event date/time

    /**
     * Copies the picked date into mCalendar but keeps the time of day it already holds. That time
     * starts as the moment onCreate ran, or is the last time picked. For example, choosing today
     * with that startup time is already slightly in the past and is rejected, while choosing today
     * after picking a later time is accepted.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {

                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;

                    mCalendar.set(Calendar.YEAR, mYear);
                    mCalendar.set(Calendar.MONTH, mMonth);
                    mCalendar.set(Calendar.DAY_OF_MONTH, mDay);
                    // Formats the month name in the device locale, e.g. month index 0 gives
                    // "January" under an English locale.
                    SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
                    // note that the parsing is also locale aware
                    month_name = monthFormat.format(mCalendar.getTime());
                    // now month_name has the current locale's month designation.
                    Calendar calendar1 = Calendar.getInstance();
                    Date dateToCheck = mCalendar.getTime();
                    Date currentDate = calendar1.getTime();
                    // Reject dates that lie before the current moment
                    if (dateToCheck.before(currentDate)) {
                        Toast toast = Toast.makeText(activity,getResources().getString(R.string.futuredate),Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    else {
                        // Only an accepted date reaches here. updateDisplay then persists the
                        // month, year, day and label text and reloads the date fields.
                        Utils.savePreferences("monthname" + cdID, month_name, context);
                        updateDisplay();
                    }
                }
            };
    /**
     * Receives the hour in 24-hour form (0 to 23). It updates mCalendar so later date checks use
     * this time, saves triphour and tripmin, and setEventTime redraws the time label from the
     * fields.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    triphour = hourOfDay;
                    tripmin = minute;
                    mCalendar.set(Calendar.HOUR_OF_DAY, triphour);
                    mCalendar.set(Calendar.MINUTE, tripmin);

                    mCalendar.set(Calendar.AM_PM, mCalendar.get(Calendar.AM_PM));
                    // Update the time display
                    updateTime(hourOfDay, minute);
                    // Save the event time preferences
                    Utils.savePreferences("triphour" + cdID, hourOfDay, context);
                    Utils.savePreferences("tripmin" + cdID, minute, context);

                    setEventTime();
                }
            };

    /**
     * Rebuilds a Calendar from the year, month, day, triphour and tripmin fields and writes the
     * formatted time to eventtimeTV. month is stored 1-based, so 1 is subtracted for Calendar.
     * onCreate calls this only after those fields are read from prefs. Example: triphour 9 and
     * tripmin 5 display as "9:05" with 24-hour format, and as "9:05" followed by the AM marker
     * otherwise.
     */
    private void setEventTime() {
        // Create a Calendar instance and set the provided date
        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(Calendar.YEAR, year);
        calendar1.set(Calendar.MONTH, month - 1);
        calendar1.set(Calendar.DAY_OF_MONTH, day);
        calendar1.set(Calendar.HOUR,triphour);
        calendar1.set(Calendar.MINUTE,tripmin);
        Date datePos = calendar1.getTime();

// Set AM or PM using the correct Calendar constants
        if (triphour >= 12) {
            calendar1.set(Calendar.AM_PM, Calendar.PM);
        }
        else {
            calendar1.set(Calendar.AM_PM, Calendar.AM);
        }

        // The 12- or 24-hour choice follows the device setting, not the locale tests used in
        // showTimePicker and updateTime.
        boolean is24Format = DateFormat.is24HourFormat(getApplicationContext());

        SimpleDateFormat dateFormat1 = new SimpleDateFormat("h:mm aa");
        if(is24Format) {
            dateFormat1 = new SimpleDateFormat("H:mm");
        }
        Date eventDateTime = calendar1.getTime();
        String eventTimeString = dateFormat1.format(eventDateTime);
        eventtimeTV.setText(eventTimeString);
    }

    /**
     * Writes the time label text, triphour and tripmin, and refreshes notifications, all before
     * validating. The destination is stored and true returned only when the field is non-empty;
     * otherwise a toast appears and false keeps the user on this screen. The general, trip2,
     * trip3, save and back handlers all navigate only on true. Any exception from
     * NotificationHelper is swallowed, so a notification failure never blocks saving.
     */
    private boolean saveData() {
        boolean accept = false;
        String destination = placeET.getText().toString();
        // Save the event time to preferences
        String eventTime = eventtimeTV.getText().toString();
        Utils.savePreferences("eventTime" + cdID, eventTime, context);
        Utils.savePreferences("triphour" + cdID, triphour, context);
        Utils.savePreferences("tripmin" + cdID, tripmin, context);
        try {
            NotificationHelper notificationHelper = new NotificationHelper(context);
            notificationHelper.setupNotifications("", context);
        } catch (Exception e) {

        }
        // Check if a destination name has been entered
        if (destination.length() < 1) {
            // Show a toast message if no destination name is entered
            Toast.makeText(activity,getResources().getString(R.string.enterdest), Toast.LENGTH_LONG).show();
        }
        else {
            // Save the destination name to preferences
            Utils.savePreferences("place" + cdID, destination, context);
            accept = true;
        }

        return accept;
    }

    /**
     * Order matters: views are bound right after setContentView, and prefs are pushed into the
     * checkboxes, switches and radio groups before any listener is attached. Because of that, the
     * initial setChecked and check calls do not trigger saves. The purchase listener is created
     * before the billing client that takes it.
     */
    @Override
    protected void onCreate(Bundle b)
    {

        super.onCreate(b);
        setContentView(R.layout.settings1);
        context = this;
        res = this.getResources();
        sP = PreferenceManager.getDefaultSharedPreferences(activity);
        // Purchase flags are stored under keys taken from string resources, so the key text comes
        // from resources rather than code.
        adsRemoved = sP.getBoolean(this.getResources().getString(R.string.skuremoveads), false);
        hasPremium = sP.getBoolean(this.getResources().getString(R.string.skupremium), false);
        Locale locale = Locale.getDefault();
        mCalendar = Calendar.getInstance();
        dateFormat = Utils.setLocaleDateFormat(locale);
        position = getIntent().getIntExtra("position" + cdID, 0);
        initializeViews();
        try {
            billinghandler = new Handler(Looper.getMainLooper());
        } catch (Exception e) {
            e.printStackTrace();
        }

        themes = getResources().getStringArray(R.array.bgthemes);

        int defaultYear = Calendar.getInstance().get(Calendar.YEAR);
        // Stored months are 1-based, so the default adds 1 to Calendar's 0-based month; a first
        // run in March gives 3.
        int defaultMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int defaultDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int defaultHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int defaultMin = Calendar.getInstance().get(Calendar.MINUTE);
        showSuitcase = sP.getBoolean("showSuitcase" + cdID,true);
        showDest = sP.getBoolean("showDest" + cdID,true);
        triphour = sP.getInt("triphour" + cdID,defaultHour);
        tripmin = sP.getInt("tripmin" + cdID,defaultMin);
        themeID = sP.getInt("theme" + cdID,0);

        // "null" is the not-set sentinel compared at the date and place checks below.
        eventdate = sP.getString("eventDate" + cdID, "null");

        place = sP.getString("place" + cdID, "null");


        year = sP.getInt("year" + cdID, defaultYear);
        month = sP.getInt("month" + cdID, defaultMonth);
        day = sP.getInt("day" + cdID, defaultDay);

        bshowDays = sP.getBoolean("showDays" + cdID,true);
        bshowHours = sP.getBoolean("showHours" + cdID,true);
        bshowMins = sP.getBoolean("showMins" + cdID,true);
        bshowSecs = sP.getBoolean("showSecs" + cdID,true);
        cdstyle = sP.getInt("cdstyle" + cdID,0);

        suitcaseSwitch.setChecked(showSuitcase);
        showDestSwitch.setChecked(showDest);
        showHours.setChecked(bshowHours);
        showDays.setChecked(bshowDays);
        showMins.setChecked(bshowMins);
        showSecs.setChecked(bshowSecs);

        setThemes();
        general = findViewById(R.id.general);

        trip2 = findViewById(R.id.trip2);
        trip3 = findViewById(R.id.trip3);
        adContainerView = findViewById(R.id.adContainerS1);
        adIDinter = getResources().getString(R.string.adIDinter);
        if(!adsRemoved) {
            loadBanner();
        }

        // For each PURCHASED entry it reads only the first product id. Ids starting with "bg"
        // count as theme purchases: the theme index and the product flag are saved with
        // synchronous commits, then Settings1 is reopened with CLEAR_TOP so it reloads with the
        // new theme. finish() does not stop this loop, so acknowledgement below still runs for the
        // same purchase.
        purchasesUpdatedListener = (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        String theSKU = purchase.getProducts().get(0);
                        if (theSKU.startsWith("bg")) {
                            savePreferences("theme" + cdID, premiumThemePosition);
                            savePreferences(theSKU, true);

                            Intent intent = new Intent(Settings1.this.context , Settings1.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            // Finish the current activity
                            finish();

                        }
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                        }
                    }
                }
            }
        };

        // Pending purchases are enabled. The listener field must already be assigned, because the
        // builder receives its value at this point.
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        connectToGooglePlayBilling();
        Intent intent1 = getIntent();
        // Read after the connection starts. The setup callback that uses it through
        // launchBillingFlowForThemes arrives asynchronously, after onCreate has filled it.
        if (intent1 != null && intent1.hasExtra("premiumThemePosition")) {
            premiumThemePosition = intent1.getIntExtra("premiumThemePosition", -1);
            Log.d("premiumThemePos","premiumThemePos" + premiumThemePosition);
        }
        // Style 1 is the modern layout: the suitcase row is hidden, the position row is shown, and
        // modernpos selects top (0), center (1, the default) or bottom (2). Any other style leaves
        // the layout as inflated.
        if(cdstyle == 1){
            rg.check(R.id.radiomodern);
            relsuitcase.setVisibility(View.GONE);
            relposition.setVisibility(View.VISIBLE);
            int pos = sP.getInt("modernpos" + cdID,1);
            if(pos == 0){
                rg2.check(R.id.rtop);
            }
            else if(pos == 1){
                rg2.check(R.id.rcenter);
            }
            else if(pos == 2){
                rg2.check(R.id.rbottom);
            }
        }
        // The raw stored text is set first, then replaced by the stored year, month and day
        // reformatted with the current locale format. A locale change therefore shows the new date
        // style.
        if(!eventdate.equals("null"))
        {
            eventdateTV.setText(eventdate);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1); // Month is 0-based
            calendar.set(Calendar.DAY_OF_MONTH, day);

            // Get the Date
            Date datePos = calendar.getTime();
            eventdateTV.setText(dateFormat.format(datePos));
        }
        // this method also sets up the time DateFormat (am, pm, 24-hour etc.)
        setEventTime();
        if(!place.equals("null"))
        {placeET.setText(place);}

        // Notifications are rebuilt from the stored values whenever the screen opens. Failures are
        // ignored.
        try {
            NotificationHelper notificationHelper = new NotificationHelper(context);

            notificationHelper.setupNotifications("",context);
        } catch (Exception e) {

        }
        saveUnitsToShow();
        setBackgroundTheme();
        // Opens the theme chooser, passing callingActivity 1 as an extra.
        reltheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Intent
                Intent intent = new Intent(v.getContext(), ChooseTheme.class);
                intent.putExtra("callingActivity", 1);
                startActivity(intent);
            }
        });
        // Each toggle writes the suitcase visibility flag immediately, not only when leaving the
        // screen.
        suitcaseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    Utils.savePreferences("showSuitcase" + cdID,true,context);
                }
                else
                {
                    Utils.savePreferences("showSuitcase" + cdID,false,context);
                }
            }
        });
        showDestSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked) {
                    savePreferences("showDest" + cdID,true);
                }
                else
                {
                    savePreferences("showDest" + cdID,false);
                }

            }
        });
        // Leaving for another settings screen first runs saveData. An empty destination keeps the
        // user here with a toast. Otherwise the next screen opens with a fade and this one
        // finishes.
        general.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!saveData()){return;}

                // Intent
                Intent intent = new Intent(v.getContext(), Settings.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        });

        trip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!saveData()){return;}

                // Intent
                Intent intent = new Intent(v.getContext(), SettingsCD2.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        });
        trip3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!saveData()){return;}
                // Intent
                Intent intent = new Intent(v.getContext(), Settings3.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        });
        // Switching style saves cdstyle (0 classic, 1 modern) and swaps which of the suitcase and
        // position rows is visible, matching the setup done in onCreate.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.radioclassic){
                    Settings1.this.savePreferences("cdstyle" + cdID,0);
                    relsuitcase.setVisibility(View.VISIBLE);
                    relposition.setVisibility(View.GONE);
                }
                else if(checkedId == R.id.radiomodern){
                    Settings1.this.savePreferences("cdstyle" + cdID,1);
                    relsuitcase.setVisibility(View.GONE);
                    relposition.setVisibility(View.VISIBLE);
                }
            }
        });

        // Maps the three position buttons to stored values 0, 1 and 2, the same values onCreate
        // uses to restore the selection.
        rg2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.rtop){
                    Settings1.this.savePreferences("modernpos" + cdID,0);
                }
                else if(checkedId == R.id.rcenter){
                    Settings1.this.savePreferences("modernpos" + cdID,1);
                }
                else if(checkedId == R.id.rbottom){
                    Settings1.this.savePreferences("modernpos" + cdID,2);
                }
            }
        });
        // "Pick Date"
        calendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(view);
            }

        });

        //Another button "Pick Time"
        timeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                showTimePicker(view);
            }
        });

        // Save returns to MainActivity only when saveData accepts the destination.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saveData())
                {
                    goToMainAndFinish();
                }}
        });

        // Opens the cropper for a result. The returned image URI is handled in onActivityResult
        // under REQUEST_CROP_CODE.
        changeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cropIntent = new Intent().setClass(activity, CropperActivity.class);
                startActivityForResult(cropIntent, REQUEST_CROP_CODE);
            }
        });

    }
    /**
     * Locale strings starting with en_US, en_GB or en_PH get a 12-hour dialog; all others get
     * 24-hour. For example "en_GB" shows AM/PM and "fr_FR" does not. The dialog opens at the
     * current triphour and tripmin.
     */
    private void showTimePicker(View view) {

        if (Locale.getDefault().toString().startsWith("en_US")
                || Locale.getDefault().toString().startsWith("en_GB")
                || Locale.getDefault().toString().startsWith("en_PH")) {
            mTimePickerDialog = new TimePickerDialog(view.getContext(), R.style.TimeDialogTheme1,
                    mTimeSetListener, triphour,
                    tripmin, false);
        } else {
            mTimePickerDialog = new TimePickerDialog(view.getContext(), R.style.TimeDialogTheme1,
                    mTimeSetListener, triphour,
                    tripmin, true);
        }
        mTimePickerDialog.setCancelable(true);
        mTimePickerDialog.show();
    }

    /**
     * Shows mCalendar's date in the locale format and saves the month as 1-based, e.g. August
     * (index 7) is stored as 8. It also saves the year, day, month name and label text, then
     * reloads year, month and day from prefs so showDatePicker and setEventTime use the new date.
     * The 2023, 1, 1 defaults apply only when a key is absent.
     */
    private void updateDisplay() {
        // Set the display to the chosen date
        // month chosen is zero based so need to add 1
        eventdateTV.setText(dateFormat.format(mCalendar.getTime()));
        int monthValue = mCalendar.get(Calendar.MONTH) + 1; // Adding 1 to match the month number (January is 0)

        // Save the selected month number, month name, year, and day to preferences with a specific cdID
        Utils.savePreferences("month" + cdID, monthValue, context);
        Utils.savePreferences("monthname" + cdID, month_name, context);
        Utils.savePreferences("year" + cdID, mCalendar.get(Calendar.YEAR), context);
        Utils.savePreferences("day" + cdID, mCalendar.get(Calendar.DAY_OF_MONTH), context);
        Utils.savePreferences("eventDate" + cdID, eventdateTV.getText().toString(), context);
        // Retrieve the preferences with consideration for the cdID
        year = sP.getInt("year" + cdID, 2023);
        month = sP.getInt("month" + cdID, 1);
        day = sP.getInt("day" + cdID, 1);
    }

    /**
     * Opens at the last saved date, or at today's defaults from onCreate when nothing is stored.
     */
    private void showDatePicker(View view) {
        // Set the date picker to use the event date chosen previously
        // month needs to be minus 1 as month in datepicker is zero based
        mDatePickerDialog = new DatePickerDialog(view.getContext(), R.style.DateDialogTheme1,mDateSetListener, year, month - 1, day);
        mDatePickerDialog.setCancelable(true);
        mDatePickerDialog.show();
    }
    /**
     * Builds a display string from a 24-hour time by locale. en_US converts to 12-hour: 0 becomes
     * 12 AM, 9 stays 9 AM, 12 stays 12 PM, and 13 becomes 1 PM. de_ keeps 24-hour with "Uhr", e.g.
     * 14:30 becomes "14:30 Uhr". Other locales keep 24-hour with an empty suffix, which leaves a
     * trailing space. Minutes below 10 are zero-padded.
     */
    void updateTime(int hours, int mins)
    {
        String minuteString;
        String suffix;
        if (Locale.getDefault().toString().startsWith("en_US"))
        {
            suffix = "PM";
            if(hours > 12){
                hours -= 12;
            }
            else if(hours == 0) {
                hours +=12;
                suffix = "AM";
            }
            else if(hours == 12){

            }
            else {
                suffix = "AM";
            }
            if (mins < 10) {
                minuteString = "0" + mins;
            } else {
                minuteString = "" + mins;
            }
        }
        else if (Locale.getDefault().toString().startsWith("es_"))
        {
            suffix = "";
            if (mins < 10) {
                minuteString = "0" + mins;
            } else {
                minuteString = "" + mins;
            }
        }
        else if (Locale.getDefault().toString().startsWith("de_"))
        {
            suffix = "Uhr";
            if (mins < 10) {
                minuteString = "0" + mins;
            } else {
                minuteString = "" + mins;
            }
        }
        else if (Locale.getDefault().toString().startsWith("ja_"))
        {
            suffix = "";
            if (mins < 10) {
                minuteString = "0" + mins;
            } else {
                minuteString = "" + mins;
            }
        }
        else {
            suffix = "";
            if (mins < 10) {
                minuteString = "0" + mins;
            } else {
                minuteString = "" + mins;
            }
        }

        String str = hours + ":" + minuteString+ " " + suffix;
        // Stored under "timeStr" with no cdID suffix. The visible label comes from setEventTime,
        // not from this string.
        Utils.savePreferences("timeStr",str,context);
        Utils.savePreferences("triphour" + cdID,triphour,context);
        Utils.savePreferences("tripmin" + cdID,tripmin,context);
        setEventTime();
    }
    private void showMsgAlreadyPaidAds() {
        Toast toast = Toast.makeText(getApplicationContext(),"Thank you. You already paid to remove the ads. All ads are now removed.", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);

        toast.show();
    }

    //msg for already paid for a premium theme
    private void showMsgAlreadyPaid() {
        Toast toast = Toast.makeText(getApplicationContext(),getResources().getString(R.string.alreadypurchasedBG), Toast.LENGTH_SHORT);

        toast.show();
    }

    //msg for paying for a premium theme
    private void showMsgBgPaid() {
        Toast toast = Toast.makeText(getApplicationContext(),getResources().getString(R.string.thankyoupurchaseBG), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * commit() writes synchronously, so the value is stored before the next statement runs. This
     * matters when the purchase listener restarts the activity right after saving.
     */
    private void savePreferences(String key, int value) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Same synchronous pattern as the int overload, for boolean flags.
     */
    private void savePreferences(String key, boolean value) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Attaches the unit checkbox listeners. They tie the minutes box to the others: with days on
     * and hours off, minutes is disabled and its in-memory flag cleared. Turning hours on
     * re-enables minutes. Unchecking minutes while hours and seconds are on puts it back, and
     * checking seconds with hours on and minutes off turns minutes on. Each listener saves its own
     * flag.
     */
    private void saveUnitsToShow() {
        // Check boxes for displaying or not displaying days/hours etc.

        showDays.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // show days
                if (showDays.isChecked()) {
                    bshowDays = true;
                    if (bshowHours == false) {
                        showMins.setEnabled(false);
                        bshowMins = false;
                    } else if (bshowHours == true) {
                        showMins.setEnabled(true);
                    }
                }
                //hide days
                else if (showDays.isChecked() == false) {
                    bshowDays = false;
                    showMins.setEnabled(true);
                }
                savePreferences("showDays" + cdID, bshowDays);

            }
        });

        showHours.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //show hours
                if (showHours.isChecked()) {
                    bshowHours = true;
                    showMins.setEnabled(true);

                }
                //hide hours
                else if (showHours.isChecked() == false) {
                    bshowHours = false;
                    if (bshowDays == true) {
                        showMins.setEnabled(false);
                        bshowMins = false;
                    } else if (bshowDays == false) {
                        showMins.setEnabled(true);

                    }

                }
                savePreferences("showHours" + cdID, bshowHours);

            }
        });

        showMins.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // show minutes
                if (showMins.isChecked()) {
                    bshowMins = true;
                }
                //hide minutes
                else if (showMins.isChecked() == false) {
                    bshowMins=false;
                    if(bshowHours == true && bshowSecs == true)
                    {
                        bshowMins = true;
                        // setChecked(true) re-enters this listener through the checked branch,
                        // which sets the flag and saves it again.
                        showMins.setChecked(true);

                    }
                }
                savePreferences("showMins" + cdID, bshowMins);

            }
        });

        showSecs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // show seconds
                if (showSecs.isChecked()) {
                    bshowSecs = true;
                    if(bshowMins==false && bshowHours == true)
                    {
                        bshowMins = true;
                        // setChecked fires the minutes listener, which stores showMins as true.
                        showMins.setChecked(true);

                    }
                }
                //hide seconds
                else if (showSecs.isChecked() == false) {
                    bshowSecs=false;
                }

                savePreferences("showSecs" + cdID, bshowSecs);
            }

        });
    }

    /**
     * Reads the image path from the fixed key "backgroundImageCD1". An empty path gives a plain
     * gray background. Below API 33, both storage permissions must be granted before loading, or
     * askForPermission runs; from API 33 on, the image is loaded directly.
     */
    private void setupUserBG() {
        storedPath = sP.getString("backgroundImageCD1", "");
        Log.d("vc38","USERIMGTEST - storedpath " + storedPath);
        if(storedPath.isEmpty())
        {
            getWindow().setBackgroundDrawableResource(R.color.gray28);
        }
        else
        {
            uriPath = Uri.parse(storedPath);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            {
                if (ContextCompat.checkSelfPermission(Settings1.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(Settings1.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                    askForPermission();
                }
                else {
                    getAndSetUserBG(uriPath);
                }}
            else
            {
                Log.d("vc38","Permission has already been granted? " + storedPath);
                getAndSetUserBG(uriPath);
            }
        }
    }

    /**
     * Requests only READ_EXTERNAL_STORAGE, under request code 78. The answer arrives in
     * onRequestPermissionsResult, which loads the image once it is granted.
     */
    private void askForPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
        {
            if (ContextCompat.checkSelfPermission(Settings1.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(Settings1.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        78);
            }
            else {
                getAndSetUserBG(uriPath);
            }
        }
        else {
            getAndSetUserBG(uriPath);
        }
    }

    /**
     * Creates a new AdView and replaces whatever the container held. The adaptive size must be set
     * before loadAd runs.
     */
    private void loadBanner() {
        // Create the ad view.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.adIDadaptivebannermisc));
        adContainerView.removeAllViews();
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }
    /**
     * Converts the screen width from pixels to dp for the adaptive banner, e.g. 1080 px at density
     * 2.625 gives 411 dp after truncation.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    private void goToMainAndFinish() {
        Intent intent = new Intent(Settings1.this, MainActivity.class);
        startActivity(intent);
        finish();
    } //goToMainAndFinish

    /**
     * Back does nothing but show the toast while the destination is empty. Once saveData accepts,
     * MainActivity is started and this activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (saveData())
        {
            goToMainAndFinish();
            super.onBackPressed();
        }
    }

    /**
     * Skips the connect when already connected or when another attempt holds the semaphore. After
     * a disconnect the permit is released and a retry is posted 2000 ms later on the main looper.
     * The retry passes back through the same guards, so overlapping attempts are dropped.
     */
    private void connectToGooglePlayBilling() {

        if(isBillingClientConnected){
            return;
        }
        if (!connectionSemaphore.tryAcquire()) {
            return; // Another connection is already being established
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK)
                {
                    isBillingClientConnected = true;
                    Intent intent1 = getIntent();
                    if (intent1 != null && intent1.hasExtra("premiumThemePosition")) {
                        launchBillingFlowForThemes();
                    }
                }
                // Release the semaphore when the connection attempt is complete
                connectionSemaphore.release();
            }
            @Override
            public void onBillingServiceDisconnected() {
                isBillingClientConnected = false;
                // Release the semaphore to allow other connection attempts
                connectionSemaphore.release();
                // Retry the connection after a short delay
                billinghandler.postDelayed(() -> {
                    connectToGooglePlayBilling();
                }, 2000);
            }
        });
    }
    /**
     * Returns true only when an active network exists and is connected or connecting. A null
     * manager or no active network gives false.
     */
    public static boolean isConnectedToNetwork(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean result = false;

        if (connMgr != null) {
            NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
            result = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        }

        return result;
    }
    /**
     * Code 78 comes from askForPermission and only loads the stored image. The
     * READ_EXTERNAL_STORAGE code also loads it and then opens the cropper. An empty grantResults
     * array, as on a cancelled request, is treated like a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 78: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getAndSetUserBG(uriPath);
                } else {
                    Toast.makeText(this, "You can't use this feature without granting permission!", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(activity, "Permission granted", Toast.LENGTH_SHORT).show();
                    getAndSetUserBG(uriPath);
                    Intent cropIntent = new Intent().setClass(activity, CropperActivity.class);
                    startActivityForResult(cropIntent, REQUEST_CROP_CODE);
                } else {
                    Toast.makeText(activity, "You can't use your own image without this permission!", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
    /**
     * Opens the URI through the ContentResolver and shows it center-cropped. An IOException logs
     * the message and falls back to the gray background.
     */
    private void getAndSetUserBG(Uri uriPath) {
        try (InputStream inputStream = getContentResolver().openInputStream(uriPath)) {
            Drawable d = Drawable.createFromStream(inputStream, uriPath.toString());
            View rootView = findViewById(android.R.id.content);
            rootView.setBackground(new CenterCropDrawable(d));
        } catch (IOException e) {
            Log.d("vc38", e.getMessage());
            getWindow().setBackgroundDrawableResource(R.color.gray28);
        }
    }
    private void activateAdsForTesting() {
        adsRemoved = false;
        hasPremium = false;
        adIDinter = "ca-app-pub-3940256099942544/1033173712"; //google test admob id
    }
    /**
     * Builds a ThemeModel for each name and SKU. Index 13 and above counts as premium and is
     * locked unless hasPremium or hasSKU is set, while index 47 is always unlocked. For example,
     * index 20 without premium is locked and index 5 is not. The screen then shows the name and
     * thumbnail of the current theme.
     */
    private void setThemes() {
        Log.d("61324","settingsCD1 setting themes, themeID is " + themeID);
        boolean hasSKU = false;
        String[] themeNames = getResources().getStringArray(R.array.bgthemes);
        String[] skus = getResources().getStringArray(R.array.themeskus);
        ArrayList<ThemeModel> themes = new ArrayList<>();
        Log.d("61324","Length of themeNames: " + themeNames.length);
        Log.d("61324","Length of skus: " + skus.length);
        for (int i = 0; i < themeNames.length; i++) {
            // Determine if the theme is premium based on its position in the array
            boolean isPremium = i >= 13;
            hasSKU = sP.getBoolean(sku, false);
            // Premium themes stay locked unless premium or the theme was bought
            boolean locked = isPremium && !(hasPremium || hasSKU);
            // Get the drawableId for the theme using getDrawableIdForTheme method
            int drawableId = ChooseTheme.getDrawableIdForTheme(i);
            // The user image theme is never locked
            if (i == 47) {
                locked = false;
            }
            themes.add(new ThemeModel(themeNames[i], skus[i], drawableId, locked));
        }
        // themeID indexes both the name array and the thumbnail ids, so it must be read from prefs
        // before this call, and an id outside either array throws.
        themeName.setText(themeNames[themeID]);
        themeImg.setImageResource(Misc.getThumbImageIds()[themeID]);
    }

    /**
     * Must run right after setContentView, because onCreate uses these views at once. The dummy
     * view takes focus so the destination field does not start focused.
     */
    private void initializeViews() {
        general = findViewById(R.id.general);
        trip2 = findViewById(R.id.trip2);
        trip3 = findViewById(R.id.trip3);
        discount = findViewById(R.id.discount);
        rg = findViewById(R.id.rg);
        rg2 = findViewById(R.id.rg2);
        buyPremium = findViewById(R.id.buyPremium);
        buyButton = findViewById(R.id.buyButton);
        // This reference is replaced by the new AdView that loadBanner creates when ads are shown.
        adView = findViewById(R.id.adView);
        spinner = findViewById(R.id.spinner);
        themeName = findViewById(R.id.themenamex);
        changeImage = findViewById(R.id.change);
        showDays = findViewById(R.id.cbdays);
        showHours = findViewById(R.id.cbhours);
        showMins = findViewById(R.id.cbmins);
        sale = findViewById(R.id.sale);
        showSecs = findViewById(R.id.cbsecs);
        relnoads = findViewById(R.id.relAds);
        relposition = findViewById(R.id.relposition);
        relsuitcase = findViewById(R.id.relsuitcase);
        reltheme = findViewById(R.id.reltheme);
        showDestSwitch = findViewById(R.id.destSwitch);
        suitcaseSwitch = findViewById(R.id.suitcaseSwitch);
        calendarButton = findViewById(R.id.cal1);
        timeButton = findViewById(R.id.time1);
        save = findViewById(R.id.save);
        eventdateTV = findViewById(R.id.eventdatefield1);
        eventtimeTV = findViewById(R.id.eventtimefield1);
        themeImg = findViewById(R.id.themeimg);
        findViewById(R.id.dummyfocus).setFocusableInTouchMode(true);
        findViewById(R.id.dummyfocus).requestFocus();
        placeET = findViewById(R.id.placename);
        placeET.clearFocus();
    }

    /**
     * Queries details for every theme SKU as an in-app product, then launches the purchase flow
     * for the single SKU at premiumThemePosition, e.g. position 15 selects skus[15]. If no
     * returned product matches, no flow starts. It is only called when the intent carried the
     * position, and that position must be a valid index into the SKU array.
     */
    private void launchBillingFlowForThemes() {
        String[] skus = getApplicationContext().getResources().getStringArray(R.array.themeskus);
        // Create an ArrayList with the correct initial capacity
        List<String> productIds = new ArrayList<>(2); // Initial capacity of 2
        // Iterate through the SKUs and add them to the list
        for (String sku : skus) {
            productIds.add(sku);
        }
        themeToPurchase = skus[premiumThemePosition];
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                productIds.stream()
                                        .map(product ->
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId(product)
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build())
                                        .collect(Collectors.toList())
                        )
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                (billingResult, productDetailsList) -> {
                    // Only a product whose id equals themeToPurchase starts a flow. Other returned
                    // details are skipped.
                    for (ProductDetails productDetails : productDetailsList) {
                        if (productDetails.getProductId().equals(themeToPurchase)) {
                            BillingFlowParams.ProductDetailsParams productDetailsParams =
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .build();

                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(Arrays.asList(productDetailsParams))
                                    .build();

                            // Launch the billing flow
                            billingClient.launchBillingFlow(Settings1.this, billingFlowParams);
                        }
                    }
                }
        );
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
