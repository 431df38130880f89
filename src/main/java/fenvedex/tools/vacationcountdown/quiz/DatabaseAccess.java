package fenvedex.tools.vacationcountdown.quiz;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fenvedex.tools.vacationcountdown.Globals;

/**
 * Reads one quiz database that DataBaseHelper copied into the database folder. Each has a table
 * "questions": _id, question, answer1..answer4, correct (1..4), picture (drawable name or "no").
 */
public class DatabaseAccess {

    private final Context context;
    private final String dbname;
    private SQLiteDatabase database;
    private int answerValue;

    private DatabaseAccess(Context context, String dbname) {
        this.context = context;
        this.dbname = dbname;
    }

    public static DatabaseAccess getInstance(Context context, String dbname) {
        return new DatabaseAccess(context, dbname);
    }

    public void open() {
        database = SQLiteDatabase.openDatabase(context.getDatabasePath(dbname).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
    }

    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * When Globals holds no question ids yet, picks n distinct ones in random order into it.
     */
    public void getQuestions(int n) {
        List<Integer> chosen = Globals.getInstance().getQuestionIDs();
        if (!chosen.isEmpty()) {
            return;
        }
        List<Integer> ids = new ArrayList<>();
        try (Cursor cursor = database.rawQuery("SELECT _id FROM questions", null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        }
        Collections.shuffle(ids);
        chosen.addAll(ids.subList(0, Math.min(n, ids.size())));
    }

    /**
     * Row id as [question, answer1, answer2, answer3, answer4, picture]; empty when there is no
     * such row. dbname and qid (the question's number in the game) are not needed for the lookup.
     */
    public List<String> getMore(String dbname, int qid, int id) {
        List<String> row = new ArrayList<>();
        answerValue = 0;
        try (Cursor cursor = database.rawQuery("SELECT question, answer1, answer2, answer3, answer4,"
                + " picture, correct FROM questions WHERE _id = ?", new String[]{String.valueOf(id)})) {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < 6; i++) {
                    row.add(cursor.getString(i));
                }
                answerValue = cursor.getInt(6);
            }
        }
        return row;
    }

    /**
     * Number 1..4 of the right answer of the row getMore read last, 0 before any.
     */
    public int getAnswerValue() {
        return answerValue;
    }
}
