/*
 * Shows a daily quote with its author for today and up to six earlier days, taken from a JSON
 * payload cached in shared preferences under "allquotes", and lets the user share a screenshot of
 * the screen. onCreate reads which of three countdowns is selected and its theme, then sets either
 * a themed drawable or a user-picked image as the background. It loads an adaptive banner unless a
 * purchase flag is set, and asks the server for new quotes only when the stored lastChecked date
 * differs from today. A successful response is stored and the activity recreated, so the next
 * onCreate reads the fresh JSON. The prev and next buttons move a shared calendar and a quote
 * index in opposite directions, so index 0 is today.
 */
package fenvedex.tools.vacationcountdown;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import fenvedex.tools.vacationcountdown.userimage.CenterCropDrawable;
import fenvedex.tools.vacationcountdown.userimage.CropSavedPref;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Quotes extends Activity {
    Context context;
    File file;
    RequestQueue rQueue;
    /**
     * Index into the "quotes" array of the cached JSON; 0 is today's quote, and each tap of prev
     * adds one, up to 6.
     */
    int qindex = 0;
    TextView quote, author, todayDate;
    Button send, prev, next;
    /**
     * allquotes holds the raw JSON read once in onCreate; its default "null" is not a JSON object,
     * so getQuote and getAuthor fall back to their default texts until a download succeeds.
     */
    String quoteStr, authorStr, userBackgroundImagePath, allquotes, adIDbannermisc, lang = "en";
    Activity activity = this;
    Calendar calendar;
    SimpleDateFormat dateformat, dateformat2, dateformat_de, outputdate;
    AdView adView;
    FrameLayout adContainerView;
    /**
     * dateposition is the day offset from today, running from 0 down to -6; bg holds the drawable
     * resource id of the active theme.
     */
    int dateposition = 0, activeCD, themeID, themeCD2, themeCD3, activeTheme = 1, bg;
    ProgressDialog shareWaitDialog;
    SharedPreferences sP;
    Locale currentLocale;
    boolean purchase, adsAreRemoved, hasPremium;
    Resources res;
    String storedPath;
    Uri uriPath;
    int screenWidth, screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quotes);
        context = this;
        res = getResources();
        sP = PreferenceManager.getDefaultSharedPreferences(this);
        adView = findViewById(R.id.adView);
        // selectedCD is 0, 1 or 2 for the first, second or third countdown; for any other value
        // activeTheme keeps its initial 1.
        activeCD = sP.getInt("selectedCD", 0);
        themeID = sP.getInt("theme", 0);
        themeCD2 = sP.getInt("themeCD2", 0);
        themeCD3 = sP.getInt("themeCD3", 0);
        quote = findViewById(R.id.quote);
        author = findViewById(R.id.author);
        send = findViewById(R.id.send);
        todayDate = findViewById(R.id.datetoday);
        prev = findViewById(R.id.previousButton);
        next = findViewById(R.id.nextButton);
        adContainerView = findViewById(R.id.adContainerQ);
        screenWidth = getScreenWidth();
        screenHeight = getScreenHeight();
        shareWaitDialog = new ProgressDialog(context, ProgressDialog.STYLE_SPINNER);
        userBackgroundImagePath = sP.getString("userImage", null);
        currentLocale = getCurrentLocale(this);
        allquotes = sP.getString("allquotes", "null");
        // Either purchase flag, read under the SKU string resources as keys, being true skips the
        // banner entirely.
        adsAreRemoved = sP.getBoolean(getResources().getString(R.string.skuremoveads), false);
        hasPremium = sP.getBoolean(getResources().getString(R.string.skupremium), false);
        adIDbannermisc = getString(R.string.adIDadaptivebannermisc);
        if (!hasPremium && !adsAreRemoved) {
            loadBanner();
        }
        if (activeCD == 0) {
            activeTheme = themeID;
        } else if (activeCD == 1) {
            activeTheme = themeCD2;
        } else if (activeCD == 2) {
            activeTheme = themeCD3;
        }
        bg = Misc.setUserTheme(themeID);
        // Theme 47 takes the user-image path; setupUserBG gets the 1-based countdown number so it
        // matches the "backgroundImageCD1" to "backgroundImageCD3" keys.
        if (activeTheme != 47) {
            setBackgroundTheme();
            Drawable drawable = ContextCompat.getDrawable(context, bg);
            findViewById(android.R.id.content).setBackground(new CenterCropDrawable(drawable));
        } else
            setupUserBG(activeCD + 1);

        calendar = Calendar.getInstance();
        // Only the locale prefix counts, so "de_AT" and "de_DE" both give "de"; any locale not
        // listed keeps "en" for the server request.
        if (currentLocale.toString().startsWith("de")) {
            lang = "de";
        } else if (currentLocale.toString().startsWith("es")) {
            lang = "es";
        } else if (currentLocale.toString().startsWith("pt")) {
            lang = "pt";
        } else if (currentLocale.toString().startsWith("ru")) {
            lang = "ru";
        } else if (currentLocale.toString().startsWith("fr")) {
            lang = "fr";
        }
        // Month name then day by default; German puts the day first with a trailing dot.
        String datePattern = "MMMM d";

        if (getCurrentLocale(this).toString().startsWith("de"))
            datePattern = "d. MMMM";

        // The same yyyy-MM-dd string is sent to the server and stored as lastChecked, so the
        // once-a-day check is a plain string comparison.
        dateformat = new SimpleDateFormat("yyyy-MM-dd");
        outputdate = new SimpleDateFormat(datePattern, Locale.getDefault());
        String stringDate = dateformat.format(calendar.getTime());
        String lastchecked = sP.getString("lastChecked", "2020-01-01");
        // When offline only a toast is shown; the previously cached quotes are still displayed
        // below.
        if (!lastchecked.equals(stringDate)) {
            if (isOnline()) {
                getQuotesfromServer(stringDate, lang);
            } else {
                Toast toast = Toast.makeText(this, "You aren't connected to the internet.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
        // Today is the newest day, so there is nothing to move forward to yet.
        next.setVisibility(View.INVISIBLE);

        // Shows today's quote from the cached JSON; a download that succeeds recreates the
        // activity, which runs this again with the new data.
        displayQuote(qindex);
        outputdate = new SimpleDateFormat(datePattern, Locale.getDefault());
        String getdate = outputdate.format(calendar.getTime());
        todayDate.setText(getdate);

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: from today (dateposition 0, qindex 0) one tap gives -1 and 1, moves the
                // calendar back 24 hours and shows quote 1; the sixth tap reaches -6 and hides
                // prev.
                dateposition--;
                qindex++;
                next.setVisibility(View.VISIBLE);
                int delhours = -24;
                if (dateposition > -7) {
                    calendar.add(Calendar.HOUR, delhours);
                    String date = outputdate.format(calendar.getTime());
                    if (lang.equals("de")) {
                        // German locale gets a day-first pattern built on each tap.
                        SimpleDateFormat outputdate = new SimpleDateFormat("d. MMMM", Locale.getDefault());
                        date = outputdate.format(calendar.getTime());
                    }

                    todayDate.setText(date);
                    displayQuote(qindex);
                }
                // At the oldest allowed day prev is removed so dateposition never passes -6.
                if (dateposition == -6) {
                    prev.setVisibility(View.GONE);
                    next.setVisibility(View.VISIBLE);
                }
                if (dateposition == 0) {
                    next.setVisibility(View.GONE);
                }
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors prev: adds 24 hours and lowers qindex, so returning to dateposition 0
                // shows quote 0 again.
                int dateplus = 24;
                dateposition++;
                qindex--;
                if (dateposition <= 0) {
                    next.setVisibility(View.VISIBLE);
                    calendar.add(Calendar.HOUR, dateplus); // number of hours to add
                    String date = outputdate.format(calendar.getTime());
                    if (lang.equals("de")) {
                        SimpleDateFormat outputdate = new SimpleDateFormat("d. MMMM", Locale.getDefault());
                        date = outputdate.format(calendar.getTime());
                    }
                    displayQuote(qindex);
                    todayDate.setText(date);
                }
                // Back at today next is removed and prev restored, since the user may have hidden
                // it by reaching day -6.
                if (dateposition == 0) {
                    next.setVisibility(View.GONE);
                    prev.setVisibility(View.VISIBLE);
                }
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both storage permissions already granted shares at once; otherwise
                // askForPermission decides by API level.
                if (ContextCompat.checkSelfPermission(Quotes.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(Quotes.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    startSharing();
                } else {
                    askForPermission();
                }

            }
        });
    }
    /**
     * Replaces whatever is in the container with a new AdView and stores it in adView, so
     * getScreenshot hides this banner and not the one found in the layout.
     */
    private void loadBanner() {
        // Create a new ad view.
        adView = new AdView(this);
        adView.setAdUnitId(adIDbannermisc);

        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();
        adView.loadAd(adRequest);
    }
    /**
     * The adaptive banner needs its width in dp: pixels divided by density, truncated. Example:
     * 1080 px at density 2.625 gives 411 dp.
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

    /**
     * The banner is hidden while the drawing cache is copied into a new bitmap, then restored; the
     * copy is why the cache can be destroyed before returning.
     */
    public Bitmap getScreenshot(View view) {
        view.setDrawingCacheEnabled(true);
        if (adView != null && !purchase)
            adView.setVisibility(View.GONE);

        Bitmap screenshot = Bitmap.createBitmap(view.getDrawingCache());
        if (adView != null && !purchase)
            adView.setVisibility(View.VISIBLE);

        // lastly release the drawing cache
        view.destroyDrawingCache();
        return screenshot;
    }

    public int getScreenWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    public int getScreenHeight() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    /**
     * Below API 33 a missing read permission is requested with code 78, which
     * onRequestPermissionsResult matches; from API 33 on sharing starts without any request.
     */
    private void askForPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(Quotes.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(Quotes.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 78);
            } else
                startSharing();
        } else
            startSharing();
    }

    /**
     * Sends the user to this app's system details screen, identified by a package-scheme URI built
     * from the package name.
     */
    private void showPermissionExplanation(String permission) {
        // The user has denied the storage permission
        new AlertDialog.Builder(this)
                .setTitle("Permission Needed")
                .setMessage("You can't use this feature without granting permission! " +
                        "To enable permissions, go to Settings -> Apps & notifications -> " +
                        "See all apps -> Retirement Countdown -> Permissions, and turn on Storage.")
                .setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Send the user to the app settings
                        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(settingsIntent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // A grant does nothing further here; sharing starts when send is tapped again.
        switch (requestCode) {
            case 78: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    showPermissionExplanation("storage");
                }
            }
        }
    }

    /**
     * Sets the main layout's own background before capturing, so the screenshot includes the theme
     * or user image: theme 47 decodes the stored image URI for the selected countdown, lower
     * themes use bg, and higher values leave the layout as it is.
     */
    private void startSharing() {
        int cdNumber = sP.getInt("selectedCD",0) + 1;
        RelativeLayout layout = findViewById(R.id.main);
        if (activeTheme == 47) {
            Uri uri = Uri.parse(sP.getString("backgroundImageCD" + cdNumber,"empty"));
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                layout.setBackground(Drawable.createFromStream(in, uri.toString()));
            } catch (IOException ignored) {
            }
        }
        if (activeTheme < 47)
            layout.setBackgroundResource(bg);
        Bitmap bitmap = getScreenshot(layout);
        // Kept in a field so onDestroy can delete it; each share overwrites the same file in the
        // external cache.
        file = new File(context.getExternalCacheDir(), "MyCountdown.png");
        FileOutputStream fOut;
        try {
            fOut = new FileOutputStream(String.valueOf(file));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The authority is the package name plus ".provider" and has to match the FileProvider
        // declared for the app, or getUriForFile throws.
        Uri photoURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Travel Quote");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.downloadapp) + ": " + Uri.parse(getString(R.string.vcurl2)));
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
        shareIntent.setType("image/png");
        // Lets the app chosen in the chooser read the content URI without any storage permission
        // of its own.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }

    /**
     * Shows the wait dialog that onResume hides, then saves a JPEG named with the current
     * milliseconds under a "vacationcountdown" folder in external storage; theme 13 uses the
     * cropped image stored for slot 1 as the layout background.
     */
    private void startSharingold() {
        shareWaitDialog.setTitle("Preparing screenshot");
        shareWaitDialog.setMessage("Please wait...");
        shareWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        shareWaitDialog.setIndeterminate(true);
        shareWaitDialog.show();
        RelativeLayout layout = findViewById(R.id.main);

        layout.setBackgroundResource(bg);
        if (themeID == 13) {
            Uri uri = Uri.parse(CropSavedPref.getStoredImagePath(context, 1));
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                layout.setBackground(Drawable.createFromStream(in, uri.toString()));
            } catch (IOException ignored) {
            }
        }
        Bitmap save = getScreenshot(layout);
        // The background is cleared from the layout once captured, so only the window and content
        // backgrounds remain visible.
        layout.setBackground(null);

        String mPath = "VacationCountdown" + new DateTime().toDateTime().getMillis() + ".jpg";

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/vacationcountdown");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }

        File mFileTemp = new File(new File(Environment.getExternalStorageDirectory(), "vacationcountdown"), mPath);

        try {
            FileOutputStream fOut = new FileOutputStream(mFileTemp);
            save.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Uri screenShotUri = FileProvider.getUriForFile(this, "fenvedex.tools.vacationcountdown.provider", mFileTemp);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        String ext = mFileTemp.getAbsolutePath().substring(mFileTemp.getAbsolutePath().lastIndexOf("."));
        intent.setType("image/" + ext);
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.downloadapp) + ": " + Uri.parse(getString(R.string.vcurl2)));
        intent.putExtra(Intent.EXTRA_STREAM, screenShotUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share Image"));


    }

    /**
     * Parses the whole JSON on each call; any failure, such as bad JSON, a missing "quotes" array
     * or an index past its end (say 7 in a seven-item array), returns the fallback text.
     */
    private String getQuote(String quotesjson, int index) {
        String quoteText = "go back and try again";
        try {
            JSONObject allQuotes = new JSONObject(quotesjson);
            JSONArray quotearray = allQuotes.getJSONArray("quotes");
            JSONObject resquote = quotearray.getJSONObject(index);
            quoteText = resquote.getString("quote");
        } catch (JSONException ignored) {
        }
        return quoteText;
    }

    /**
     * Same lookup as getQuote but for the "author" field; any failure gives an empty string, so
     * the author line is blank.
     */
    private String getAuthor(String quotesjson, int index) {
        String quoteauthor = "";
        try {
            JSONObject allAuthors = new JSONObject(quotesjson);
            JSONArray authorarray = allAuthors.getJSONArray("quotes");
            JSONObject resauthor = authorarray.getJSONObject(index);
            quoteauthor = resauthor.getString("author");
        } catch (JSONException ignored) {
        }
        return quoteauthor;
    }

    private void getQuotesfromServer(String date, String language) {
        if (isOnline()) {
            // The base address comes from the "quotesServer" preference, with a fixed default, and
            // the app, language and date are passed as query parameters.
            String quotesurl = sP.getString("quotesServer", "https://apps.quotes-host.example") + "/quotes/api/1.0/get_quotes.php?app=vacation&lang=" + language + "&date=" + date;
            StringRequest stringRequest = new StringRequest(quotesurl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Stores the body and recreates the activity, because allquotes is only read
                    // in onCreate; the log line still prints the value loaded before the download.
                    savePreferences("allquotes", response);
                    Log.d("quotesprogress", allquotes);
                    recreate();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            // A new queue is created on each call and kept in rQueue so onDestroy can stop it.
            rQueue = Volley.newRequestQueue(this);
            rQueue.add(stringRequest);
            rQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                @Override
                public void onRequestFinished(Request<Object> request) {
                    Log.d("quotesprogress", "finished");
                    // Runs after success or failure, but allquotes still holds the value loaded in
                    // onCreate, so this shows today's cached quote.
                    displayQuote(0);
                    try {
                        if (request.getCacheEntry() != null) {
                            displayQuote(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Saved as soon as the request is queued, not when it succeeds, so a failed download
            // is not retried on a later launch that same day.
            savePreferences("lastChecked", date);
        }
    }

    /**
     * Updates quoteStr and authorStr as well as the two views; out-of-range indexes show the
     * fallback text from getQuote.
     */
    private void displayQuote(int index) {
        quoteStr = getQuote(allquotes, index);
        authorStr = getAuthor(allquotes, index);
        Log.d("quotesprogress", "quote is " + quoteStr);
        quote.setText(quoteStr);
        author.setText(authorStr);
    }

    private void activateAdsForTesting() {
        adsAreRemoved = false;
        hasPremium = false;
        adIDbannermisc = "ca-app-pub-3940256099942544/6300978111";
    }

    /**
     * Counts a network that is still connecting as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Takes the first entry of the configuration's locale list as the user's preferred locale.
     */
    private Locale getCurrentLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    private void setBackgroundTheme() {
        // initialize image id values
        Misc.setImgReferences();
        // Stays 0 when activeCD is outside 0 to 2, in which case bg keeps the value set in
        // onCreate.
        int cdNumber = 0;
        if (activeCD == 0) {
            bg = Misc.setUserTheme(themeID);
            cdNumber = 1;
        } else if (activeCD == 1) {
            bg = Misc.setUserTheme(themeCD2);
            cdNumber = 2;
        } else if (activeCD == 2) {
            bg = Misc.setUserTheme(themeCD3);
            cdNumber = 3;
        }

        Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), bg);
        // Sets the window background; onCreate afterwards also sets the content view's background
        // from bg.
        getWindow().setBackgroundDrawable(new CenterCropDrawable(drawable));

        if (activeCD == 0 && themeID == 47) setupUserBG(cdNumber);
    }

    /**
     * "empty" is the marker for no saved image and gives a plain gray window; otherwise the saved
     * URI is decoded through the content resolver and drawn centre-cropped on the content view.
     */
    private void setupUserBG(int cdNumber) {
        //default gray
        storedPath = sP.getString("backgroundImageCD" + cdNumber,"empty");
        Log.d("SaturdayYayInfo",storedPath);
        Log.d("SaturdayYayInfo","cdno " + cdNumber);

        if (storedPath.equals("empty")) {
            getWindow().setBackgroundDrawableResource(R.color.gray28);
            return;
        }
        uriPath = Uri.parse(storedPath);
        try (InputStream in = getContentResolver().openInputStream(uriPath)) {
            Drawable drawable = Drawable.createFromStream(in, uriPath.toString());
            findViewById(android.R.id.content).setBackground(new CenterCropDrawable(drawable));
        } catch (IOException e) {
            // On a read failure the error is logged and the background is left as it was.
            Log.d("infovc38",e.getMessage());
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so the
     * recreated activity already reads the new value.
     */
    private void savePreferences(String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK the view goes back to today's quote, although qindex and the calendar are
        // left where they were.
        if (resultCode == RESULT_OK) {
            Log.d("quotesprogress", "resultOK");
            displayQuote(0);
        }
    }

    @Override
    public void onResume() {
        // Hides the wait dialog that startSharingold shows, once the user comes back from the
        // share chooser.
        if (shareWaitDialog != null && shareWaitDialog.isShowing())
            shareWaitDialog.hide();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so a response that arrives later does not
        // reach this destroyed activity.
        if (rQueue != null) {
            rQueue.stop();
        }
        try {
            // file is only set by startSharing; if nothing was shared it is still null, and the
            // resulting exception is caught by the empty catch.
            file.delete(); // deletes FILE
        }catch (Exception e){}
    }
}
