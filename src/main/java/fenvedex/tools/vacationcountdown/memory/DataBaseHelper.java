package fenvedex.tools.vacationcountdown.memory;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the quiz databases shipped in assets into the app's database folder, where
 * DatabaseAccess opens them.
 */
public class DataBaseHelper {

    static final String[] DB_NAMES = {"geoquiz.db", "flags.db", "us.db", "europe.db", "hawaii.db"};

    private final Context context;

    /**
     * The two int arguments are not read: the copy needs only the context.
     */
    public DataBaseHelper(Context context, int unused1, int unused2) {
        this.context = context;
    }

    /**
     * Copies every database that is not in the database folder yet. Returns true when all of them
     * open as SQLite databases; a failed copy throws IOException and leaves no partial file.
     */
    public boolean createDataBase() throws IOException {
        boolean ready = true;
        for (String name : DB_NAMES) {
            File dbFile = context.getDatabasePath(name);
            if (!dbFile.exists()) {
                copyDataBase(name, dbFile);
            }
            ready &= checkDataBase(dbFile);
        }
        return ready;
    }

    private void copyDataBase(String name, File dbFile) throws IOException {
        File dir = dbFile.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        try (InputStream in = context.getAssets().open(name);
             OutputStream out = new FileOutputStream(dbFile)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            dbFile.delete();
            throw e;
        }
    }

    private boolean checkDataBase(File dbFile) {
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null,
                    SQLiteDatabase.OPEN_READONLY);
            db.close();
            return true;
        } catch (SQLiteException e) {
            return false;
        }
    }

    /**
     * Nothing stays open after createDataBase, which closes each database it checks.
     */
    public void close() {
    }
}
