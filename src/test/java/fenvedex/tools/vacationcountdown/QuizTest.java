/*
 * Plays quiz games through Robolectric and checks the question databases. Quiz state lives in the
 * Globals singleton: the drawn question IDs and the correct-answer count, which Quizzes, Question
 * and ResultActivity share and setUp clears before each test. A DatabaseAccess row gives the
 * question at index 0, four answers at 1 to 4 and, for flags, an image name at 5. getAnswerValue
 * gives the right answer's number after getMore. DataBaseHelper's copy is checked for success and
 * for failure.
 */
package fenvedex.tools.vacationcountdown;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import fenvedex.tools.vacationcountdown.memory.DataBaseHelper;
import fenvedex.tools.vacationcountdown.quiz.DatabaseAccess;
import fenvedex.tools.vacationcountdown.quiz.Question;
import fenvedex.tools.vacationcountdown.quiz.ResultActivity;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    /**
     * Answer values 1 to 4 map to these buttons at index value minus one.
     */
    static final int[] ANSWERS = {R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4};
    final Application app = RuntimeEnvironment.getApplication();
    final Globals gv = Globals.getInstance();
    /**
     * Right answer's value from the last row() call.
     */
    int answer;

    @Before
    public void setUp() {
        gv.deleteQIDs();
        gv.setCorrectAnswers(0);
        // bought "remove ads": the result opens without the ads stand-in in between
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("noads2022", true).commit();
    }

    Question openTile(int tile) {
        // Opens Quizzes, taps a topic tile and builds the Question activity from the intent it
        // started.
        Quizzes quizzes = Robolectric.buildActivity(Quizzes.class).setup().get();
        quizzes.findViewById(tile).performClick();
        return Robolectric.buildActivity(Question.class, shadowOf(quizzes).getNextStartedActivity()).setup().get();
    }

    List<String> row(String db, int id) {
        DatabaseAccess da = DatabaseAccess.getInstance(app, db);
        da.open();
        List<String> row = da.getMore(db, 0, id);
        // The answer value is read after getMore, which sets it.
        answer = da.getAnswerValue();
        da.close();
        return row;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int bg(View v) {
        // The resource a background was loaded from, to tell the green and red button states
        // apart.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void wholeGameCountsEachQuestionOnce() {
        Question q = openTile(R.id.rlgeo);
        Set<Integer> ids = new HashSet<>();
        int score = 0;
        for (int qid = 1; ; qid++) {
            ids.add(gv.getQuestionID(qid));
            List<String> row = row("geoquiz.db", gv.getQuestionID(qid));
            assertEquals(qid + "/20", text(q, R.id.q_number));
            assertEquals(row.get(0), text(q, R.id.question));
            View right = q.findViewById(ANSWERS[answer - 1]);
            // answer % 4 picks the next button in a cycle, never the right one: value 4 gives
            // right index 3 and wrong index 0.
            View wrong = q.findViewById(ANSWERS[answer % 4]);
            assertEquals(row.get(answer), ((TextView) right).getText().toString());
            // Every fourth question is missed: qids 4, 8, 12, 16 and 20, so five wrong and fifteen
            // right.
            if (qid % 4 == 0) {
                wrong.performClick();
                assertEquals(R.drawable.button_red, bg(wrong));
                assertEquals(R.drawable.button_green, bg(right));
            } else {
                score++;
                right.performClick();
                assertEquals(R.drawable.button_green, bg(right));
            }
            // A second tap on the right answer must not raise the score, so each question counts
            // once.
            right.performClick();
            assertEquals(score, gv.getCorrectAnswers());

            // button1 finishes this Question and starts, for a result, the next one or, after the
            // 20th, the result screen.
            q.findViewById(R.id.button1).performClick();
            assertTrue(q.isFinishing());
            ShadowActivity.IntentForResult next = shadowOf(q).getNextStartedActivityForResult();
            if (qid == 20) {
                assertEquals(ResultActivity.class.getName(), next.intent.getComponent().getClassName());
                Activity result = Robolectric.buildActivity(ResultActivity.class, next.intent).setup().get();
                // 15 of 20 right gives 75 %.
                assertEquals("15", text(result, R.id.cCount));
                assertEquals("5", text(result, R.id.wCount));
                assertEquals("75 %", text(result, R.id.resultperc));
                // Back on the result screen: the next game starts afresh
                List<Integer> played = List.copyOf(gv.getQuestionIDs());
                result.onBackPressed();
                assertEquals(Quizzes.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
                openTile(R.id.rlgeo);
                assertEquals(0, gv.getCorrectAnswers());
                // A new game draws a different list of IDs from the one just played.
                assertNotEquals(played, gv.getQuestionIDs());
                break;
            }
            ActivityController<Question> c = Robolectric.buildActivity(Question.class, next.intent);
            // Gives the new Question a calling activity, as a real start for a result would.
            shadowOf(c.get()).setCallingActivity(new ComponentName(app, Question.class));
            q = c.setup().get();
        }
        // Twenty distinct IDs over the game.
        assertEquals(20, ids.size());
    }

    @Test
    public void flagsPictureEnlargesAndCancelResetsGame() {
        Question q = openTile(R.id.rlflags);
        List<String> row = row("flags.db", gv.getQuestionID(1));
        // Flag questions share one fixed text and differ only by image.
        assertEquals("This is the flag of.... ?", text(q, R.id.question));
        ImageView img = q.findViewById(R.id.qIMG);
        // The picture is the drawable named in field 5.
        assertEquals(app.getResources().getIdentifier(row.get(5), "drawable", app.getPackageName()),
                shadowOf(img.getDrawable()).getCreatedFromResId());
        img.performClick();
        // Tapping the image shows it in a popup window.
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        q.findViewById(ANSWERS[answer - 1]).performClick();
        assertEquals(1, gv.getCorrectAnswers());

        // Cancel ends the game: it finishes, returns to Quizzes and clears IDs and score.
        q.findViewById(R.id.cancel).performClick();
        assertTrue(q.isFinishing());
        assertEquals(Quizzes.class.getName(), shadowOf(q).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gv.getQuestionIDs().isEmpty());
        assertEquals(0, gv.getCorrectAnswers());
    }

    @Test
    public void everyDatabaseGivesTwentyRowsOfSixFields() throws IOException {
        // Copies the bundled databases first; the result must be true.
        assertTrue(new DataBaseHelper(app, 0, 0).createDataBase());
        for (String db : new String[]{"geoquiz.db", "flags.db", "us.db", "europe.db", "hawaii.db"}) {
            gv.deleteQIDs();
            DatabaseAccess da = DatabaseAccess.getInstance(app, db);
            da.open();
            da.getQuestions(20);
            List<Integer> first = List.copyOf(gv.getQuestionIDs());
            da.getQuestions(20);
            // A second getQuestions(20) leaves the IDs already drawn as they are.
            assertEquals(first, gv.getQuestionIDs());
            assertEquals(20, new HashSet<>(first).size());
            for (int qid = 1; qid <= 20; qid++) {
                // Here getMore gets the question's position qid.
                List<String> row = da.getMore(db, qid, gv.getQuestionID(qid));
                assertEquals(6, row.size());
                assertTrue(db, da.getAnswerValue() >= 1 && da.getAnswerValue() <= 4);
                assertFalse(row.contains(""));
                if (db.equals("flags.db")) {
                    // getIdentifier returns 0 when no drawable has that name.
                    assertNotEquals(0, app.getResources().getIdentifier(row.get(5), "drawable", app.getPackageName()));
                }
            }
            da.close();
        }
    }

    @Test(expected = IOException.class)
    public void failedCopyThrows() throws IOException {
        // a plain file where the database folder should be
        File dir = app.getDatabasePath("geoquiz.db").getParentFile();
        // File.delete removes a directory only when it is empty; the plain file then takes its
        // path.
        dir.delete();
        new FileOutputStream(dir).close();
        new DataBaseHelper(app, 0, 0).createDataBase();
    }
}
