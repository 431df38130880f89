package fenvedex.tools.vacationcountdown;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide state of the running quiz game: every question is its own Question activity, so the
 * question count, the chosen question ids and the score are kept here.
 */
public class Globals {

    private static Globals instance;

    private int qCount;
    private int correctAnswers;
    // Database ids of the chosen questions; index 0 holds the id of question 1.
    private final List<Integer> questionIDs = new ArrayList<>();

    private Globals() {
    }

    public static synchronized Globals getInstance() {
        if (instance == null) {
            instance = new Globals();
        }
        return instance;
    }

    public void setQCount(int qCount) {
        this.qCount = qCount;
    }

    /**
     * Database id of question qid (1..count of the chosen ids).
     */
    public int getQuestionID(int qid) {
        return questionIDs.get(qid - 1);
    }

    /**
     * The chosen ids themselves; DatabaseAccess fills the list when it is empty.
     */
    public List<Integer> getQuestionIDs() {
        return questionIDs;
    }

    public void deleteQIDs() {
        questionIDs.clear();
    }

    public int getCorrectAnswers() {
        return correctAnswers;
    }

    public void setCorrectAnswers(int correctAnswers) {
        this.correctAnswers = correctAnswers;
    }
}
