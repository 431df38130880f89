/*
 * Shows a menu of five quiz tiles on a background chosen from saved theme preferences. On creation
 * it reads the active countdown and theme numbers, asks Utils for a background drawable resource,
 * and prepares the quiz databases through DataBaseHelper. Each tile then sets the shared question
 * count to 20 in the Globals singleton and starts Question with the name of one database file.
 * Back navigation returns to Entertainment and closes this screen.
 */
package fenvedex.tools.vacationcountdown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.IOException;

import fenvedex.tools.vacationcountdown.memory.DataBaseHelper;
import fenvedex.tools.vacationcountdown.quiz.Question;
import fenvedex.tools.vacationcountdown.userimage.CenterCropDrawable;

public class Quizzes extends Activity {

    /**
     * One clickable tile per quiz; each maps to exactly one database file name in its click
     * handler.
     */
    RelativeLayout geo, flags, us, europe, hawaii;
    TextView langhint;
    Context context;
    SharedPreferences preferences;

    /**
     * These values come from default shared preferences in onCreate and fall back to 0 when a key
     * is absent.
     */
    int activeCD;
    int bg;
    int themeID;
    int themeCD2;
    int themeCD3;
    ImageView bgImage;

    Activity activity = this;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quizzes);
        context = this;

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        activeCD = preferences.getInt("selectedCD", 0);
        themeID = preferences.getInt("theme", 0);
        themeCD2 = preferences.getInt("themeCD2", 0);
        themeCD3 = preferences.getInt("themeCD3", 0);
        // bg still holds its field default of 0 when passed in; the returned value replaces it and
        // is used as a drawable resource id.
        bg = Utils.getBackgroundTheme(activity, context, bg, activeCD, themeID, themeCD2, themeCD3);

        Drawable dr = ContextCompat.getDrawable(context, bg);
        // CenterCropDrawable wraps the chosen drawable, and the background goes on the window's
        // content root rather than on one layout view.
        findViewById(android.R.id.content).setBackground(new CenterCropDrawable(dr));

        geo = findViewById(R.id.rlgeo);
        flags = findViewById(R.id.rlflags);
        us = findViewById(R.id.rlus);
        europe = findViewById(R.id.rleurope);
        hawaii = findViewById(R.id.rlhawaii);

        // This runs in onCreate, before any tile has a listener, so the copy step happens before a
        // quiz can be launched from this screen.
        try {
            copyDB();
        } catch (Exception e) {

        }

        geo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Globals gv = Globals.getInstance();
                // The count is stored on the shared singleton rather than in the intent; only the
                // dbname extra differs between the five handlers.
                gv.setQCount(20);

                //go to quiz
                Intent intent = new Intent(view.getContext(), Question.class);
                // The extra key "dbname" carries a file name, not a path.
                intent.putExtra("dbname", "geoquiz.db"); //database name
                startActivity(intent);
            }
        });

        flags.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Globals gv = Globals.getInstance();
                gv.setQCount(20);

                //go to quiz
                Intent intent = new Intent(view.getContext(), Question.class);
                intent.putExtra("dbname", "flags.db"); //database name
                startActivity(intent);
            }
        });

        us.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Globals gv = Globals.getInstance();
                gv.setQCount(20);

                //go to quiz
                Intent intent = new Intent(view.getContext(), Question.class);
                intent.putExtra("dbname", "us.db"); //database name
                startActivity(intent);
            }
        });

        europe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Globals gv = Globals.getInstance();
                gv.setQCount(20);

                //go to quiz
                Intent intent = new Intent(view.getContext(), Question.class);
                intent.putExtra("dbname", "europe.db"); //database name
                startActivity(intent);
            }
        });

        hawaii.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Globals gv = Globals.getInstance();
                gv.setQCount(20);

                //go to quiz
                Intent intent = new Intent(view.getContext(), Question.class);
                intent.putExtra("dbname", "hawaii.db"); //database name
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the helper with the application context, so it does not hold this activity. The
     * helper is closed only when createDataBase reports false, and an IOException becomes an
     * Error.
     */
    public void copyDB() {
        //copy databases to the right place
        DataBaseHelper myDbHelper = new DataBaseHelper(this.getApplicationContext(), 0, 0);
        try {

            Boolean success = myDbHelper.createDataBase();
            if (!success) {
                myDbHelper.close();
            }

        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and the explicit navigation follows.
        super.onBackPressed();
        goToMainAndFinish();
    }

    private void goToMainAndFinish() {
        // Starts Entertainment explicitly, then finishes so this menu is not left in the back
        // stack.
        Intent intent = new Intent(this, Entertainment.class);
        startActivity(intent);
        finish();
    }
}
