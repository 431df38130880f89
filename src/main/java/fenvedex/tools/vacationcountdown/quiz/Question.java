/*
 * Shows one quiz question per activity instance and chains instances together until the game ends.
 * Each instance takes its 1-based position qid from the intent when a previous Question started
 * it. It fetches the row for that position through DatabaseAccess and fills the question text, an
 * optional image and four answer buttons. The first answer tap is scored into the correct-answer
 * count held by the Globals singleton. The next button starts a new Question for qid + 1 and
 * finishes this one; after the last position it opens ResultActivity, showing an interstitial ad
 * first when one has loaded and the device is online. Cancel and back clear the Globals game state
 * and return to Quizzes.
 */
package fenvedex.tools.vacationcountdown.quiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import fenvedex.tools.vacationcountdown.Globals;
import fenvedex.tools.vacationcountdown.Misc;
import fenvedex.tools.vacationcountdown.Quizzes;
import fenvedex.tools.vacationcountdown.R;
import fenvedex.tools.vacationcountdown.Utils;
import fenvedex.tools.vacationcountdown.userimage.CenterCropDrawable;
import fenvedex.tools.vacationcountdown.userimage.CropSavedPref;

public class Question extends Activity {

    final String TAG = "4822";
    Chronometer timer;
    /**
     * 1-based position of this question within the game. It stays 1 for the first question, whose
     * starter is not a Question, and is otherwise read from the intent.
     */
    int qid = 1;
    Button answerButton1;
    Button answerButton2;
    Button answerButton3;
    Button answerButton4;
    Button soundBtn;
    Button next;
    Button cancel;
    ImageView qIMG;
    TextView qnumber;
    TextView question;
    /**
     * Questions per game, set to 20 in onCreate; qid reaching it marks the last question and it is
     * passed on to the results screen.
     */
    int qCount;
    /**
     * Number, 1 to 4, of the button that holds the right answer, as reported by DatabaseAccess for
     * this row; checkAnswer compares the tapped button's number with it.
     */
    int correctanswer;
    boolean inter1IsLoaded = false;
    Activity activity;
    /**
     * Set on the first answer tap so that only that tap is scored; later taps pass through
     * checkAnswer without effect.
     */
    boolean clicked = false;
    /**
     * Button padding in pixels, converted once from dp in onCreate and applied again after every
     * background change.
     */
    float horizontalPaddingPx;
    float verticalPaddingPx;
    long elapsed = 0;
    static float time;
    static float currentTime;
    TextView twquestion;
    MediaPlayer right;
    MediaPlayer wrong;
    boolean playsound;
    boolean showcorrectanswer = false;
    boolean showtimer;
    ImageView magnifier;
    /**
     * Package prefix; with "Question" appended it gives this class's full name, which is used to
     * tell whether the caller was a previous question.
     */
    String path = "fenvedex.tools.vacationcountdown.quiz.";
    //options
    boolean sound = true;
    String dbname;
    Context context;
    SharedPreferences preferences;
    AdView adView;
    FrameLayout adContainerView;
    String adIDadaptivebannerquiz;
    //interstitial
    AdRequest adRequest;
    String adIDinter;
    boolean adsAreRemoved;
    boolean hasPremium;
    /**
     * Index of the selected countdown; setBackgroundTheme handles 0 to 2, and each index has its
     * own theme preference.
     */
    int activeCD;
    Drawable drawable;
    //theme
    int themeID, themeCD2, themeCD3;
    /**
     * Drawable resource ID for the background; it starts as bg1 and setBackgroundTheme replaces it
     * from the theme preference.
     */
    int bg;

    {
        activity = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz);
        context = this;
        twquestion = findViewById(R.id.question);
        magnifier = findViewById(R.id.lupe);
        playsound = false;
        showtimer = true;
        showcorrectanswer = true;
        dbname = getIntent().getStringExtra("dbname");

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        activeCD = preferences.getInt("selectedCD", 0);
        themeID = preferences.getInt("theme", 0);
        themeCD2 = preferences.getInt("themeCD2", 0);
        themeCD3 = preferences.getInt("themeCD3", 0);

        // Starts every question screen on the bg1 image, center-cropped over the content view.
        bg = R.drawable.bg1;
        drawable = ContextCompat.getDrawable(context, bg);
        View v = findViewById(android.R.id.content);
        v.setBackground(new CenterCropDrawable(drawable));

        adContainerView = findViewById(R.id.adContainerQuiz);
        adsAreRemoved = preferences.getBoolean(getResources().getString(R.string.skuremoveads), false);
        hasPremium = preferences.getBoolean(getResources().getString(R.string.skupremium), false);

        adIDadaptivebannerquiz = getString(R.string.adIDadaptivebannerquiz);
        adIDinter = getResources().getString(R.string.adIDinter);

        // Ads load only when neither the remove-ads flag nor the premium flag is stored in
        // preferences, each read under its SKU string resource.
        if (!adsAreRemoved && !hasPremium) {
            loadInterAd();
            loadBanner();
        }

        // getCallingActivity is non-null only for an activity started with startActivityForResult,
        // which is how each Question launches the next one. Only then is qid read, falling back to
        // 99 if the extra is missing.
        if (getCallingActivity() != null) {
            getCallingActivity().getClassName();
            dbname = getIntent().getStringExtra("dbname");
            if (getCallingActivity().getClassName().equals(path + "Question")) {
                qid = getIntent().getIntExtra("qid", 99);
            } else {
                dbname = getIntent().getStringExtra("dbname");
            }
        }

        qCount = 20;

        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(this, dbname);
        databaseAccess.open();

        databaseAccess.getQuestions(qCount); //amount of questions per game
        databaseAccess.close();

        answerButton1 = findViewById(R.id.answer1);
        answerButton2 = findViewById(R.id.answer2);
        answerButton3 = findViewById(R.id.answer3);
        answerButton4 = findViewById(R.id.answer4);
        soundBtn = findViewById(R.id.sound);
        next = findViewById(R.id.button1);
        // Hidden until an answer is tapped, so the player has to answer before moving on.
        next.setVisibility(View.INVISIBLE);
        cancel = findViewById(R.id.cancel);
        qIMG = findViewById(R.id.qIMG);
        qnumber = findViewById(R.id.q_number);
        question = findViewById(R.id.question);

        Resources r = getResources();
        // Converts 15 dp and 7 dp to pixels for the button padding; at density 2.0 that gives 30
        // px vertical and 14 px horizontal, truncated to int where applied.
        verticalPaddingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, r.getDisplayMetrics());
        horizontalPaddingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, r.getDisplayMetrics());


        qnumber.setText(qid + "/" + qCount);

        // Maps the position qid to the database index of the question chosen for it, as held by
        // the shared Globals singleton.
        int qdbIndex = Globals.getInstance().getQuestionID(qid);

        databaseAccess = DatabaseAccess.getInstance(this, dbname);

        //get data from the database
        databaseAccess.open();
        // qCont is read by index: 0 is the question text, 1 to 4 are the answers in button order,
        // and 5 is an image resource name or "no".
        List<String> qCont = databaseAccess.getMore(dbname, qid, qdbIndex);
        correctanswer = databaseAccess.getAnswerValue();

        // The flags database gets a fixed prompt, and index 0 is not read for it.
        if (dbname.equals("flags.db")) {
            question.setText("This is the flag of.... ?");
        } else {

            // An empty list leaves the question text from the layout in place.
            try {
                question.setText(qCont.get(0));
            } catch (IndexOutOfBoundsException e) {
                // no question text
            }
        }

        // Flips the sound flag and shows the matching on or off icon on the button.
        soundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sound) {
                    soundBtn.setBackgroundResource(R.drawable.sound_off);
                    sound = false;
                } else if (!sound) {
                    soundBtn.setBackgroundResource(R.drawable.sound_on);
                    sound = true;
                }
            }
        });


        // Defaults to "no", so a row with fewer than six entries shows no image; the index error
        // is only logged.
        String qImgData = "no";
        try {
            qImgData = qCont.get(5);
        } catch (IndexOutOfBoundsException e) {
            Log.e("Error", Objects.requireNonNull(e.getMessage()));
        }

        if (!qImgData.equals("no")) {
            changeQImg(qImgData);
        }

        //get answers from the database
        answerButton1.setText(qCont.get(1));
        answerButton2.setText(qCont.get(2));
        answerButton3.setText(qCont.get(3));
        answerButton4.setText(qCont.get(4));

        databaseAccess.close();

        // Applies the same padding to all four buttons that checkAnswer and highlightCorrectAnswer
        // apply again after recoloring.
        answerButton1.setPadding((int) horizontalPaddingPx, (int) verticalPaddingPx, (int) horizontalPaddingPx, (int) verticalPaddingPx);
        answerButton2.setPadding((int) horizontalPaddingPx, (int) verticalPaddingPx, (int) horizontalPaddingPx, (int) verticalPaddingPx);
        answerButton3.setPadding((int) horizontalPaddingPx, (int) verticalPaddingPx, (int) horizontalPaddingPx, (int) verticalPaddingPx);
        answerButton4.setPadding((int) horizontalPaddingPx, (int) verticalPaddingPx, (int) horizontalPaddingPx, (int) verticalPaddingPx);

        // Each button passes its own number, 1 to 4, which matches the qCont index its text came
        // from.
        answerButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(v, 1);
            }
        });

        answerButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(v, 2);
            }
        });
        answerButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(v, 3);
            }
        });

        answerButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(v, 4);
            }
        });

        qnumber.setText(qid + "/" + qCount);

        //change next button when all questions were answered
        if (qid >= qCount) {
            next.setBackgroundResource(R.drawable.arrow_right);
        }

        if (qid == qCount){
            Utils.isOnline(context);
        }

        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops and releases both MediaPlayers before moving on; onDestroy does the same
                // when finish takes effect, and the null checks plus the catch absorb the second call.
                releaseSounds();
                // On the last position (qid >= qCount) the game ends; otherwise the next question
                // starts.
                if (qid >= qCount) {

                    Log.d("4823", "qcount is " + qCount);

                    // The interstitial is offered only when the device is online and an ad has
                    // loaded. In this class loadInterAd runs only when ads are not removed and
                    // premium is absent, so the inner check passes whenever an ad exists. The
                    // results then open from the ad's dismiss or failure callback.
                    if (Utils.isOnline(context)) {
                        if (interstitialAd != null){
                            if (!adsAreRemoved) {
                                showInterstitial();
                            }
                        } else {
                            //launch result message
                            Intent intent = new Intent(context, ResultActivity.class);
                            intent.putExtra("cAnswers", Globals.getInstance().getCorrectAnswers());
                            intent.putExtra("qCount", qCount);
                            startActivityForResult(intent, 999);
                            finish();
                        }

                    } else {
                        //launch result message
                        Intent intent = new Intent(context, ResultActivity.class);
                        intent.putExtra("cAnswers", Globals.getInstance().getCorrectAnswers());
                        intent.putExtra("qCount", qCount);
                        startActivityForResult(intent, 999);
                        finish();
                    }

                } else {

                    // Started for a result so that the new instance sees Question as its caller
                    // and reads qid. Finishing this instance keeps one question on the stack at a
                    // time, and elapsed and time go along because onCreate sets showtimer to true.
                    Intent questionIntent = new Intent(v.getContext(), Question.class);
                    questionIntent.putExtra("qid", qid + 1);
                    questionIntent.putExtra("dbname", dbname);
                    if (showtimer) {
                        questionIntent.putExtra("elapsed", elapsed); //time of stopwatch
                        questionIntent.putExtra("time", time); //time of timer
                    }
                    startActivityForResult(questionIntent, 998);
                    finish();
                    // The slide animation has to come right after startActivity or finish to
                    // replace the default transition.
                    Question.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });

        // Sets qCount, the stored question IDs and the correct count in Globals back to zero
        // before returning to Quizzes, so the next game starts from nothing.
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent mainIntent = new Intent(v.getContext(), Quizzes.class);
                Globals.getInstance().setQCount(0);
                Globals.getInstance().deleteQIDs();
                Globals.getInstance().setCorrectAnswers(0);
                startActivity(mainIntent);
                finish();
            }
        });
    }

    /**
     * Scores only the first tap and reveals the next button. A right answer turns the tapped
     * button green and adds one to the Globals correct count. A wrong one vibrates, disables all
     * four buttons, turns the tapped one red and, with showcorrectanswer set, greens the right
     * one. With correctanswer 3, for example, a tap on button 1 leaves the count unchanged and
     * colors button 1 red and button 3 green.
     */
    void checkAnswer(View v, int number) {

        if (!clicked) {
            clicked = true;

            next.setVisibility(View.VISIBLE);

            if (correctanswer == number) {

                if (playsound) {
                    right.start();
                }
                v.setBackground(ContextCompat.getDrawable(Question.this, R.drawable.button_green));
                // Padding is set again after setBackground because a new background drawable that
                // carries its own padding can replace the view's padding.
                v.setPadding((int) horizontalPaddingPx, (int) verticalPaddingPx, (int) horizontalPaddingPx, (int) verticalPaddingPx);
                Globals.getInstance().setCorrectAnswers(Globals.getInstance().getCorrectAnswers() + 1);

            } else {
                // FLAG_IGNORE_VIEW_SETTING makes the vibration fire even when the view has haptic
                // feedback turned off.
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
                answerButton1.setClickable(false); // disable if no correct answer
                answerButton2.setClickable(false);
                answerButton3.setClickable(false);
                answerButton4.setClickable(false);
                v.setBackground(ContextCompat.getDrawable(Question.this, R.drawable.button_red));

                if (playsound) {
                    wrong.start();
                }

                if (showcorrectanswer) {
                    highlightCorrectAnswer();
                }
                v.setPadding((int) horizontalPaddingPx, (int) verticalPaddingPx, (int) horizontalPaddingPx, (int) verticalPaddingPx);
            }
        }
    }

    // highlight correct answer
    private void highlightCorrectAnswer() {
        // A correctanswer outside 1 to 4 matches no case, and nothing is highlighted.
        switch (correctanswer) {
            case 1:
                answerButton1.setBackground(ContextCompat.getDrawable(Question.this, R.drawable.button_green));
                answerButton1.setPadding((int) horizontalPaddingPx, (int) verticalPaddingPx, (int) horizontalPaddingPx, (int) verticalPaddingPx);
                break;
            case 2:
                answerButton2.setBackground(ContextCompat.getDrawable(Question.this, R.drawable.button_green));
                answerButton2.setPadding((int) horizontalPaddingPx, (int) verticalPaddingPx, (int) horizontalPaddingPx, (int) verticalPaddingPx);
                break;
            case 3:
                answerButton3.setBackground(ContextCompat.getDrawable(Question.this, R.drawable.button_green));
                answerButton3.setPadding((int) horizontalPaddingPx, (int) verticalPaddingPx, (int) horizontalPaddingPx, (int) verticalPaddingPx);
                break;
            case 4:
                answerButton4.setBackground(ContextCompat.getDrawable(Question.this, R.drawable.button_green));
                answerButton4.setPadding((int) horizontalPaddingPx, (int) verticalPaddingPx, (int) horizontalPaddingPx, (int) verticalPaddingPx);
                break;
        }
    }

    /**
     * Looks the image up by its resource name, shows the magnifier hint and makes a tap open the
     * enlarged popup with the same drawable. An unknown name gives a null drawable and an empty
     * image view.
     */
    private void changeQImg(final String img) {
        final Drawable imageDrawable = getDrawable(img, context);
        qIMG.setImageDrawable(imageDrawable);
        magnifier.setVisibility(View.VISIBLE);
        qIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    enlargeImage(context, imageDrawable);
                }
        });
    }

    /**
     * Inflates imagebox without a parent and shows it in a full-width popup anchored below
     * relmain, offset 25 px right and 170 px down. A tap on the image or a touch outside the popup
     * closes it.
     */
    private void enlargeImage(Context context, Drawable imageDrawable) {

        LayoutInflater inflater = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.imagebox,
                null);
        final PopupWindow pw = new PopupWindow(layout,

                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ImageView qimage = layout.findViewById(R.id.qimageinbox);
        qimage.setBackground(imageDrawable);
        qimage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pw.dismiss();
            }
        });
        RelativeLayout rLayout = findViewById(R.id.relmain);
        pw.setOutsideTouchable(true);
        pw.showAsDropDown(rLayout, 25, 170);
    }

    /**
     * getIdentifier returns 0 for an unknown name, and loading resource 0 throws, so the catch
     * turns a missing image into a null result instead of a crash.
     */
    public static Drawable getDrawable(String imageName, Context context) {
        Drawable image = null;
        try {
            int resourceId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
            image = ResourcesCompat.getDrawable(context.getResources(), resourceId, context.getTheme());
        } catch (Exception e) {
            // resource not found
        }
        return image;
    }

    //set background from selected theme
    private void setBackgroundTheme(){
        //set up background images
        Misc.setImgReferences();

        // Picks the theme preference and stored-image slot for the active countdown: activeCD 0, 1
        // and 2 give which 1, 2 and 3, and any other value keeps bg and which 0. Afterwards only
        // the first countdown with theme 13 loads the user's own image over the themed background.
        int which = 0;
        if (activeCD == 0) {
            which = 1;
            bg = Misc.setUserTheme(themeID);
        } else if (activeCD == 1) {
            which = 2;
            bg = Misc.setUserTheme(themeCD2);
        } else if (activeCD == 2) {
            which = 3;
            bg = Misc.setUserTheme(themeCD3);
        }
        Drawable d = ContextCompat.getDrawable(getApplicationContext(), bg);
        getWindow().setBackgroundDrawable(new CenterCropDrawable(d));
        if (activeCD == 0) {
            if (themeID == 13) {
                setupUserBG(which);
            }
        }
    }

    //backgrounds
    private void setupUserBG(int which) {
        // Reads the saved image URI for the slot given by which. An empty path or a stream that
        // fails to open falls back to the gray28 color, and the try-with-resources closes the
        // stream once the drawable is decoded.
        String storedImagePath = CropSavedPref.getStoredImagePath(context, which);
        if (storedImagePath.isEmpty()){
            getWindow().setBackgroundDrawableResource(R.color.gray28);
        } else {
            Uri uri = Uri.parse(storedImagePath);
            try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                Drawable d = Drawable.createFromStream(inputStream, uri.toString());
                getWindow().setBackgroundDrawable(d);
            } catch (IOException e) {
                getWindow().setBackgroundDrawableResource(R.color.gray28);
            }
        }
    }

    //adaptive banner
    private void loadBanner() {
        // Creates a new AdView on each call and empties the container first, so the container
        // holds only this banner.
        adView = new AdView(this);

        adView.setAdUnitId(adIDadaptivebannerquiz);

        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        AdRequest adRequest = new
                AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

    }
    /**
     * Converts the screen width from pixels to dp, the unit the adaptive size takes; 1080 px at
     * density 2.625, for example, gives 411 dp after truncation.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    //interstitial
    private InterstitialAd interstitialAd;

    /**
     * Starts an asynchronous interstitial load with a default request configuration. The callbacks
     * run later, so interstitialAd stays null until onAdLoaded, and a next tap on the last
     * question that comes earlier goes straight to the results.
     */
    public void loadInterAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("53EFB2CFBC588AB2224812A88BEC29F1");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().build();
        MobileAds.setRequestConfiguration(configuration);

        InterstitialAd.load(this, adIDinter, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // The interstitialAd reference will be null until an ad is loaded.
                interstitialAd = ad;
                Log.d(TAG, "onAdLoaded");

                // With this callback the ad itself ends the game: dismissing the ad opens the
                // results.
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Intent intent = new Intent(context, ResultActivity.class);
                        intent.putExtra("cAnswers", Globals.getInstance().getCorrectAnswers());
                        intent.putExtra("qCount", qCount);
                        startActivityForResult(intent, 999);
                        finish();

                        interstitialAd = null;
                        Question.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                        interstitialAd = null;
                        Log.d(TAG, "The ad failed to show.");
                        // Opens the results without the ad.
                        showInterstitial();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {

                        Log.d(TAG, "The ad was shown.");
                        // Clearing the reference once the ad is shown keeps the same ad from being
                        // shown a second time.
                        interstitialAd = null;

                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load leaves interstitialAd null, so the last question opens the results
                // without an ad.
                Log.i(TAG, loadAdError.getMessage());
                interstitialAd = null;
            }
        });
    }

    //if interstitial (wait for finish of quiz)
    private void showInterstitial() {

        // With an ad loaded, the results are opened by the dismiss callback; without one, a toast
        // reports the missing ad and the results open at once.
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            Toast.makeText(this, "Ad did not load", Toast.LENGTH_LONG).show();

            Intent intent = new Intent(context, ResultActivity.class);
            intent.putExtra("cAnswers", Globals.getInstance().getCorrectAnswers());
            intent.putExtra("qCount", qCount);
            startActivityForResult(intent, 999);
            finish();

            interstitialAd = null;
            Question.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }


    @Override
    public void onBackPressed() {
        // Back works like cancel: it resets the game state in Globals and returns to Quizzes.
        Intent mainIntent = new Intent(this, Quizzes.class);
        Globals.getInstance().setQCount(0);
        Globals.getInstance().deleteQIDs();
        Globals.getInstance().setCorrectAnswers(0);
        startActivity(mainIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseSounds();
    }

    private void releaseSounds() {
        //null in case of back or home
        try{
            if(right!=null) {
                right.stop();
                right.release();
            }
            if(wrong!=null) {
                wrong.stop();
                wrong.release();
            }
        }catch(Exception ignored){
        }
    }

    /**
     * Clears both purchase flags and sets a fixed banner unit ID. It changes only ad loads that
     * run after it, because onCreate checks the flags and reads the IDs before loading.
     */
    private void activateAdsForTesting(){
        adsAreRemoved = false;
        hasPremium = false;
        //TEST
        adIDadaptivebannerquiz = "ca-app-pub-3940256099942544/6300978111";
    }



}
