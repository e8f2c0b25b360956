/*
 * Keeps one process-wide open helper for the statistics database and shares its writable
 * connection through a reference count. initialize must run before getInstance, and each
 * openDatabase call is paired with a closeDatabase call, as every DAO here does in a finally
 * block.
 */
package app.statistics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {

    private AtomicInteger openCount = new AtomicInteger();
    private static SQLiteOpenHelper helper;
    private static DatabaseManager instance;

    private SQLiteDatabase database;

    /**
     * Only the first call builds the instance and the helper; later calls, even with another
     * context, change nothing.
     */
    public synchronized static void initialize(Context context) {
        if (null == instance) {
            instance = new DatabaseManager();
            helper = new StatisticsDbHelper(context);
        }
    }

    public synchronized static DatabaseManager getInstance() {
        if (null == instance) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
                    " is not initialized, call initialize(..) method first.");
        }
        return instance;
    }

    // The database is opened on the first acquire and closed when the last user releases it.
    public synchronized SQLiteDatabase openDatabase() {
        if (openCount.incrementAndGet() == 1) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        try {
            // The connection closes only when the count falls back to zero; exceptions from close
            // are printed and swallowed.
            if (openCount.decrementAndGet() == 0) {
                database.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
