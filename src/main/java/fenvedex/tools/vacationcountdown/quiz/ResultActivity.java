/*
 * Shows the end-of-game score from the correct-answer count and question count passed in the
 * intent: correct answers, wrong answers and a whole-number percentage. The new game button, and
 * back, which clicks it, clear the Globals game state, set the question count to 20 and return to
 * Quizzes.
 */
package fenvedex.tools.vacationcountdown.quiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;

import fenvedex.tools.vacationcountdown.Globals;
import fenvedex.tools.vacationcountdown.Misc;
import fenvedex.tools.vacationcountdown.Quizzes;
import fenvedex.tools.vacationcountdown.R;
import fenvedex.tools.vacationcountdown.userimage.CenterCropDrawable;
import fenvedex.tools.vacationcountdown.userimage.CropSavedPref;

public class ResultActivity extends Activity {

    Context context;
    TextView resultc;
    TextView resultw;
    TextView resultperc;
    Button start;
    Activity activity;
    SharedPreferences preferences;
    int activeCD;
    int bg, themeID, themeCD2, themeCD3;

    {
        activity = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.quizresult);

        resultc = findViewById(R.id.cCount);
        resultw = findViewById(R.id.wCount);
        resultperc = findViewById(R.id.resultperc);
        start = findViewById(R.id.newGameBtn);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        activeCD = preferences.getInt("selectedCD", 0);
        themeID = preferences.getInt("theme", 0);
        themeCD2 = preferences.getInt("themeCD2", 0);
        themeCD3 = preferences.getInt("themeCD3", 0);

        // Starts on the bg1 image, center-cropped over the content view, as the question screens
        // do.
        bg = R.drawable.bg1;
        Drawable d = ContextCompat.getDrawable(context, bg);
        View v = findViewById(android.R.id.content);
        v.setBackground(new CenterCropDrawable(d));


        // Each extra defaults to 0 when it is missing from the intent.
        int correctAnswers = getIntent().getIntExtra("cAnswers", 0);
        int qCount = getIntent().getIntExtra("qCount", 0);
        // Wrong answers are all the questions not answered correctly; 13 correct out of 20 gives 7
        // wrong.
        int wrongAnswers = qCount - correctAnswers;
        resultc.setText(""+correctAnswers);
        resultw.setText(""+wrongAnswers);
        // Multiplying before dividing keeps integer division from dropping every score below full
        // to 0. 13 of 20 gives 1300 / 20 = 65, and 2 of 3 would give 66, truncated.
        int result = (correctAnswers * 100) / qCount;
        resultperc.setText(result + " %");

        // Clears the stored question IDs and the correct count and sets qCount to 20 in Globals,
        // whereas cancel in Question sets it to 0.
        start.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent mainIntent = new Intent(v.getContext(), Quizzes.class);
                Globals.getInstance().deleteQIDs();
                Globals.getInstance().setCorrectAnswers(0);
                Globals.getInstance().setQCount(20);
                startActivity(mainIntent);
                finish();
            }
        });
        
    }

    //set background from selected theme
    private void setBackgroundTheme(){
        //set up background images
        Misc.setImgReferences();

        // activeCD 0, 1 and 2 select the theme preference and image slot 1 to 3; other values keep
        // bg1. Only the first countdown with theme 13 shows the user's stored image.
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
        // An empty stored path or a stream that fails to open falls back to the gray28 color; the
        // stream is closed once decoding finishes.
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

    @Override
    public void onBackPressed() {
        // Back ends the game as new game does
        start.performClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
