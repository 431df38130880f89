/*
 * Edits the third countdown, whose preference keys all end in cdID "CD3": its on/off switch, date,
 * time, destination, layout style, shown units and background. It also buys a locked background
 * theme when opened with a "premiumThemePosition" extra. onCreate loads each value from
 * preferences into fields and views, then attaches listeners. Most controls save their preference
 * at once, while the time text, destination and notifications are written only by saveData. The
 * navigation buttons and the back key all leave through leaveTo, which saves while the countdown
 * is active or clears its date, time and place while it is off, then starts the target and
 * finishes this screen.
 */
package fenvedex.tools.vacationcountdown;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import fenvedex.tools.vacationcountdown.bgtheme.ChooseTheme;
import fenvedex.tools.vacationcountdown.notifications.NotificationHelper;
import fenvedex.tools.vacationcountdown.userimage.CropSavedPref;
import fenvedex.tools.vacationcountdown.userimage.CropperActivity;

public class Settings3 extends Activity {

    TextView eventdateTV, eventtimeTV, themeName, trip3Switchlabel;
    EditText placeET;
    Button save;
    ToggleButton suitcaseSwitch, showDestSwitch, trip3Switch;
    CheckBox showDays, showHours, showMins, showSecs;
    ImageButton calendarButton, timeButton, changeImage;
    RadioGroup rg, rg2;
    RelativeLayout relsuitcase, relposition, reltheme, reltripdetails;
    ImageView general, trip1, trip2, themeImg;

    /**
     * premiumThemePosition stays -1 unless ChooseTheme asked for a purchase.
     */
    int themeID, cdstyle, triphour, tripmin, premiumThemePosition = -1;
    /**
     * month is kept 1-based, as stored in preferences, while Calendar uses 0-based months; it is
     * converted back whenever a Calendar is set from it.
     */
    private int year, month, day;
    boolean trip2Activated, trip3Activated;
    boolean bshowDays, bshowHours, bshowMins, bshowSecs;
    String cdID = "CD3";
    String themeToPurchase;
    SharedPreferences sP;
    SimpleDateFormat dateFormat;
    Calendar mCalendar;
    Context context;
    Activity activity = this;
    private BillingClient billingClient;
    /**
     * Request code matched in onActivityResult to recognise the cropper's result.
     */
    private static final int REQUEST_CROP_CODE = 3;

    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int pickedYear, int monthOfYear, int dayOfMonth) {
                    // Only the date fields change, so mCalendar keeps the hour and minute from
                    // onTimeSet or else the time this screen opened; the past check uses that
                    // combined moment.
                    mCalendar.set(pickedYear, monthOfYear, dayOfMonth);
                    // A past date only shows a toast, and nothing is displayed or saved.
                    if (mCalendar.getTime().before(new Date())) {
                        Toast toast = Toast.makeText(activity, getString(R.string.futuredate), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        updateDisplay();
                    }
                }
            };

    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {

                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    triphour = hourOfDay;
                    tripmin = minute;
                    // mCalendar is updated too, so a date picked afterwards is checked against
                    // this time. The hour and minute are saved right away instead of waiting for
                    // saveData.
                    mCalendar.set(Calendar.HOUR_OF_DAY, triphour);
                    mCalendar.set(Calendar.MINUTE, tripmin);
                    Utils.savePreferences("triphour" + cdID, triphour, context);
                    Utils.savePreferences("tripmin" + cdID, tripmin, context);
                    setEventTime();
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings3);
        context = this;
        sP = PreferenceManager.getDefaultSharedPreferences(activity);
        mCalendar = Calendar.getInstance();
        dateFormat = Utils.setLocaleDateFormat(Locale.getDefault());

        initializeViews();

        // Unset values default to now; the month default adds 1 to match the stored 1-based month.
        triphour = sP.getInt("triphour" + cdID, mCalendar.get(Calendar.HOUR_OF_DAY));
        tripmin = sP.getInt("tripmin" + cdID, mCalendar.get(Calendar.MINUTE));
        year = sP.getInt("year" + cdID, mCalendar.get(Calendar.YEAR));
        month = sP.getInt("month" + cdID, mCalendar.get(Calendar.MONTH) + 1);
        day = sP.getInt("day" + cdID, mCalendar.get(Calendar.DAY_OF_MONTH));
        themeID = sP.getInt("theme" + cdID, 0);
        cdstyle = sP.getInt("cdstyle" + cdID, 0);
        // Every unit is shown until the user turns one off.
        bshowDays = sP.getBoolean("showDays" + cdID, true);
        bshowHours = sP.getBoolean("showHours" + cdID, true);
        bshowMins = sP.getBoolean("showMins" + cdID, true);
        bshowSecs = sP.getBoolean("showSecs" + cdID, true);

        suitcaseSwitch.setChecked(sP.getBoolean("showSuitcase" + cdID, true));
        showDestSwitch.setChecked(sP.getBoolean("showDest" + cdID, true));
        showDays.setChecked(bshowDays);
        showHours.setChecked(bshowHours);
        showMins.setChecked(bshowMins);
        showSecs.setChecked(bshowSecs);

        // cdstyle 1 is the modern style, and only that case changes the rows' visibility here.
        if (cdstyle == 1) {
            rg.check(R.id.radiomodern);
            relsuitcase.setVisibility(View.GONE);
            relposition.setVisibility(View.VISIBLE);
            //modern position: 0 top, 1 center (preset), 2 bottom
            int[] positions = {R.id.rtop, R.id.rcenter, R.id.rbottom};
            // The stored position 0, 1 or 2 indexes the array above, with center as the default.
            rg2.check(positions[sP.getInt("modernpos" + cdID, 1)]);
        }

        //background: the chosen theme, or the own image in slot 3
        Utils.getBackgroundTheme(this, context, 0, 2, 0, 0, themeID);
        // themeID indexes both the name array and Misc's 48 thumbnails.
        themeName.setText(getResources().getStringArray(R.array.bgthemes)[themeID]);
        themeImg.setImageResource(Misc.getThumbImageIds()[themeID]);

        //check if date exists and display it
        if (!sP.getString("eventDate" + cdID, "null").equals("null")) {
            Calendar cal = Calendar.getInstance();
            // month - 1 converts the stored 1-based month to Calendar's 0-based month.
            cal.set(year, month - 1, day);
            eventdateTV.setText(dateFormat.format(cal.getTime()));
        }
        setEventTime();
        String place = sP.getString("place" + cdID, "null");
        if (!place.equals("null")) {
            placeET.setText(place);
        }

        // trip2Activated is read once here, so the switch check below uses the state at the time
        // the screen opened.
        trip2Activated = sP.getBoolean("trip2Activated", false);
        trip3Activated = sP.getBoolean("trip3Activated", false);
        // The checked state is set before the listener is attached, so loading it does not trigger
        // a save.
        trip3Switch.setChecked(trip3Activated);
        // While active, showActivation also makes this the selected countdown whenever the screen
        // opens.
        showActivation();

        // ChooseTheme sends this extra when a locked theme is tapped; it starts the purchase
        // straight away.
        if (getIntent().hasExtra("premiumThemePosition")) {
            premiumThemePosition = getIntent().getIntExtra("premiumThemePosition", -1);
            buyTheme();
        }

        trip3Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Countdown 3 can't be switched on while 2 is off. Resetting the switch calls this
                // listener again with false, and that call returns at the equality check because
                // trip3Activated is still false.
                if (isChecked && !trip2Activated) {
                    Toast toast = Toast.makeText(activity, getString(R.string.activatecd2first), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    trip3Switch.setChecked(false);
                    return;
                }
                if (isChecked == trip3Activated) {
                    return;
                }
                trip3Activated = isChecked;
                Utils.savePreferences("trip3Activated", isChecked, context);
                showActivation();
                // On switch-off, countdown 2 becomes the selected one and notification ids 40
                // through 59 are cancelled.
                if (!isChecked) {
                    //countdown 2 is still active: show it
                    Utils.savePreferences("selectedCD", 1, context);
                    for (int i = 40; i < 60; i++) {
                        NotificationHelper.cancelNotification(context, i);
                    }
                }
            }
        });

        // The unit listeners are attached after the checkboxes were filled, so loading them saves
        // nothing.
        saveUnitsToShow();

        reltheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ChooseTheme reopens this screen: keep the destination typed so far
                if (placeET.getText().length() > 0) {
                    Utils.savePreferences("place" + cdID, placeET.getText().toString(), context);
                }
                Intent intent = new Intent(context, ChooseTheme.class);
                // 3 tells ChooseTheme to use the "CD3" suffix and to return to Settings3; the
                // current theme sets where its list starts.
                intent.putExtra("callingActivity", 3);
                intent.putExtra("position", themeID);
                startActivity(intent);
            }
        });

        changeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cropIntent = new Intent().setClass(activity, CropperActivity.class);
                startActivityForResult(cropIntent, REQUEST_CROP_CODE);
            }
        });

        suitcaseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved immediately, as with the destination switch below.
                Utils.savePreferences("showSuitcase" + cdID, isChecked, context);
            }
        });

        showDestSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utils.savePreferences("showDest" + cdID, isChecked, context);
            }
        });

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The modern style is stored as 1 and the classic style as 0, and the suitcase and
                // position rows swap visibility to match.
                boolean modern = checkedId == R.id.radiomodern;
                Utils.savePreferences("cdstyle" + cdID, modern ? 1 : 0, context);
                relsuitcase.setVisibility(modern ? View.GONE : View.VISIBLE);
                relposition.setVisibility(modern ? View.VISIBLE : View.GONE);
            }
        });

        rg2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The stored values match the indices of the positions array read in onCreate.
                if (checkedId == R.id.rtop) {
                    Utils.savePreferences("modernpos" + cdID, 0, context);
                } else if (checkedId == R.id.rcenter) {
                    Utils.savePreferences("modernpos" + cdID, 1, context);
                } else if (checkedId == R.id.rbottom) {
                    Utils.savePreferences("modernpos" + cdID, 2, context);
                }
            }
        });

        calendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the stored date, or on today; month - 1 converts to the
                // picker's 0-based month.
                new DatePickerDialog(v.getContext(), R.style.DateDialogTheme1, mDateSetListener, year, month - 1, day).show();
            }
        });

        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String loc = Locale.getDefault().toString();
                // Only locale strings starting with en_US, en_GB or en_PH get a 12-hour picker;
                // every other locale gets 24 hours.
                boolean is24 = !(loc.startsWith("en_US") || loc.startsWith("en_GB") || loc.startsWith("en_PH"));
                new TimePickerDialog(v.getContext(), R.style.TimeDialogTheme1, mTimeSetListener, triphour, tripmin, is24).show();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveTo(MainActivity.class);
            }
        });

        general.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveTo(Settings.class);
            }
        });

        trip1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveTo(Settings1.class);
            }
        });

        trip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveTo(SettingsCD2.class);
            }
        });
    }

    //shows the trip details while active, and selects this countdown
    private void showActivation() {
        // While off, the trip details and the save button are hidden and the label offers
        // activation.
        reltripdetails.setVisibility(trip3Activated ? View.VISIBLE : View.GONE);
        save.setVisibility(trip3Activated ? View.VISIBLE : View.GONE);
        trip3Switchlabel.setText(getString(trip3Activated ? R.string.owned : R.string.activate));
        if (trip3Activated) {
            Utils.savePreferences("selectedCD", 2, context);
        }
    }

    private void setEventTime() {
        // A fresh Calendar is used because only hour and minute are formatted, e.g. 14:05 as
        // "14:05" or "2:05 PM" depending on the device's 24-hour setting.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, triphour);
        cal.set(Calendar.MINUTE, tripmin);
        SimpleDateFormat sdf = new SimpleDateFormat(DateFormat.is24HourFormat(context) ? "H:mm" : "h:mm aa");
        eventtimeTV.setText(sdf.format(cal.getTime()));
    }

    private void updateDisplay() {
        year = mCalendar.get(Calendar.YEAR);
        // Calendar's 0-based month is stored 1-based, so December (11) is saved as 12.
        month = mCalendar.get(Calendar.MONTH) + 1;
        day = mCalendar.get(Calendar.DAY_OF_MONTH);
        eventdateTV.setText(dateFormat.format(mCalendar.getTime()));
        Utils.savePreferences("year" + cdID, year, context);
        Utils.savePreferences("month" + cdID, month, context);
        Utils.savePreferences("day" + cdID, day, context);
        // monthname is the full month name in the default locale.
        Utils.savePreferences("monthname" + cdID, new SimpleDateFormat("MMMM", Locale.getDefault()).format(mCalendar.getTime()), context);
        // The formatted date text is saved too; onCreate treats anything other than "null" here as
        // a set date.
        Utils.savePreferences("eventDate" + cdID, eventdateTV.getText().toString(), context);
    }

    private boolean saveData() {
        String placeString = placeET.getText().toString();
        // Time values are written before the destination check, so they persist even when leaving
        // is refused.
        Utils.savePreferences("eventTime" + cdID, eventtimeTV.getText().toString(), context);
        Utils.savePreferences("triphour" + cdID, triphour, context);
        Utils.savePreferences("tripmin" + cdID, tripmin, context);

        //check place for valid input
        if (placeString.length() < 1) {
            Toast.makeText(activity, getString(R.string.enterdest), Toast.LENGTH_LONG).show();
            return false;
        }
        Utils.savePreferences("place" + cdID, placeString, context);
        // Notifications are set up only after a valid destination has been saved.
        new NotificationHelper(context).setupNotifications(cdID, context);
        return true;
    }

    //while active, leaving saves (and needs a destination); while off, it clears the trip
    private void leaveTo(Class<?> target) {
        // While active, leaving needs saveData to succeed; while off, the date, time and place are
        // reset to the "null" marker, but the stored year, month, day, hour and minute are kept.
        if (trip3Activated) {
            if (!saveData()) {
                return;
            }
        } else {
            resetCD3Data();
        }
        startActivity(new Intent(context, target));
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        finish();
    }

    private void resetCD3Data() {
        Utils.savePreferences("eventDate" + cdID, "null", context);
        Utils.savePreferences("eventTime" + cdID, "null", context);
        Utils.savePreferences("place" + cdID, "null", context);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the save button and leads to MainActivity.
        leaveTo(MainActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a cropper result that carries an Intent is used: its Uri is stored as the image for
        // slot 3, userImageSetCD3 is set, and the background is rebuilt from it.
        if (requestCode == REQUEST_CROP_CODE && data != null) {
            CropSavedPref.setStoredImagePath(this, 3, data.getData());
            Utils.savePreferences("userImageSet" + cdID, true, context);
            Utils.setupUserBG(3, this, context);
        }
    }

    private void saveUnitsToShow() {
        //days without hours: minutes can't be shown; hours with seconds: minutes must be shown
        CompoundButton.OnCheckedChangeListener unitsListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Days and hours share one branch: it updates the matching flag, re-evaluates
                // whether minutes may be toggled, and saves only the box that was tapped.
                if (buttonView == showDays || buttonView == showHours) {
                    if (buttonView == showDays) {
                        bshowDays = isChecked;
                    } else {
                        bshowHours = isChecked;
                    }
                    // Minutes stay enabled unless days are on and hours are off.
                    showMins.setEnabled(!bshowDays || bshowHours);
                    if (bshowDays && !bshowHours) {
                        bshowMins = false;
                    }
                    Utils.savePreferences((buttonView == showDays ? "showDays" : "showHours") + cdID, isChecked, context);
                } else if (buttonView == showMins) {
                    // Unchecking minutes while hours and seconds are on is undone. For example,
                    // isChecked false gives bshowMins = false || (true && true) = true;
                    // setChecked(true) then re-enters this listener with true, which saves true.
                    bshowMins = isChecked || (bshowHours && bshowSecs);
                    if (!isChecked && bshowMins) {
                        showMins.setChecked(true);
                    }
                    Utils.savePreferences("showMins" + cdID, bshowMins, context);
                } else {
                    bshowSecs = isChecked;
                    // Turning seconds on with hours on and minutes off forces minutes on;
                    // setChecked re-enters the listener for the minutes box.
                    if (bshowSecs && !bshowMins && bshowHours) {
                        bshowMins = true;
                        showMins.setChecked(true);
                    }
                    Utils.savePreferences("showSecs" + cdID, bshowSecs, context);
                }
            }
        };
        showDays.setOnCheckedChangeListener(unitsListener);
        showHours.setOnCheckedChangeListener(unitsListener);
        showMins.setOnCheckedChangeListener(unitsListener);
        showSecs.setOnCheckedChangeListener(unitsListener);
    }

    private void buyTheme() {
        // premiumThemePosition indexes R.array.themeskus, which ChooseTheme reads position by
        // position alongside the theme names.
        themeToPurchase = getResources().getStringArray(R.array.themeskus)[premiumThemePosition];
        billingClient = BillingClient.newBuilder(context)
                .setListener((billingResult, purchases) -> {
                    // Errors, cancellations and an empty result are ignored.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
                        return;
                    }
                    for (Purchase purchase : purchases) {
                        // Only completed purchases are handled; pending ones are skipped.
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            continue;
                        }
                        if (!purchase.isAcknowledged()) {
                            // An unacknowledged purchase is acknowledged, and the result of that
                            // call is ignored.
                            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, result -> { });
                        }
                        // Only the first product id is read, and only ids starting with "bg" are
                        // handled.
                        String skuPurchased = purchase.getProducts().get(0);
                        if (skuPurchased.startsWith("bg")) {
                            // Item purchased successfully, reopen this settings screen with it
                            Utils.savePreferences("theme" + cdID, premiumThemePosition, context);
                            // The sku itself is the preference key, which is what ChooseTheme
                            // checks to unlock that theme.
                            Utils.savePreferences(skuPurchased, true, context);
                            Intent intent = new Intent(context, Settings3.class);
                            // The screen is reopened with FLAG_ACTIVITY_CLEAR_TOP so onCreate
                            // loads the newly saved theme.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }
                })
                .enablePendingPurchases()
                .build();
        // The connection is asynchronous; the billing flow is launched only once setup reports OK,
        // and a disconnect does nothing.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    launchBillingFlowForTheme();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void launchBillingFlowForTheme() {
        // Queries the details of the single in-app product chosen in buyTheme.
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(themeToPurchase)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()))
                .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
            // Launches the purchase screen for the matching product; the outcome arrives in the
            // purchases listener set in buyTheme.
            for (ProductDetails productDetails : productDetailsList) {
                if (productDetails.getProductId().equals(themeToPurchase)) {
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(Collections.singletonList(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .build()))
                            .build();
                    billingClient.launchBillingFlow(Settings3.this, billingFlowParams);
                }
            }
        });
    }

    /**
     * Must run before onCreate touches any view, since every view field is null until it is
     * assigned here.
     */
    private void initializeViews() {
        trip3Switch = findViewById(R.id.trip3Switch);
        trip3Switchlabel = findViewById(R.id.switchtxt);
        reltripdetails = findViewById(R.id.reltripdetails);
        general = findViewById(R.id.general);
        trip1 = findViewById(R.id.trip1);
        trip2 = findViewById(R.id.trip2);
        rg = findViewById(R.id.rg);
        rg2 = findViewById(R.id.rg2);
        themeName = findViewById(R.id.themenamex);
        themeImg = findViewById(R.id.themeimg);
        reltheme = findViewById(R.id.reltheme);
        changeImage = findViewById(R.id.change);
        showDays = findViewById(R.id.cbdays);
        showHours = findViewById(R.id.cbhours);
        showMins = findViewById(R.id.cbmins);
        showSecs = findViewById(R.id.cbsecs);
        relposition = findViewById(R.id.relposition);
        relsuitcase = findViewById(R.id.relsuitcase);
        showDestSwitch = findViewById(R.id.destSwitch);
        suitcaseSwitch = findViewById(R.id.suitcaseSwitch);
        calendarButton = findViewById(R.id.cal1);
        timeButton = findViewById(R.id.time1);
        save = findViewById(R.id.save);
        eventdateTV = findViewById(R.id.eventdatefield1);
        eventtimeTV = findViewById(R.id.eventtimefield1);
        placeET = findViewById(R.id.placename);
    }
}
