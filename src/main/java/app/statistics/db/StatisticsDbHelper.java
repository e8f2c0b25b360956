/*
 * Defines the schema of the statistics database file at version 3 and rebuilds it on any version
 * change. Both onUpgrade and onDowngrade drop all six tables and call onCreate, so every stored
 * row is lost rather than migrated.
 */
package app.statistics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StatisticsDbHelper extends SQLiteOpenHelper {

    public StatisticsDbHelper(Context context) {
        // The null argument selects the default cursor factory; raising the version number
        // triggers onUpgrade on the next open and empties every table.
        super(context, "statistics.db", null, 3);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            close();
        } catch (Exception e) {
        }
        super.finalize();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The send column holds 0 or 1 and is what DeviceDao uses to tell whether the stored
        // device row has been marked sent.
        db.execSQL("CREATE TABLE IF NOT EXISTS device (did text " +
                "primary key,api_version text,model text,innerModel text,innerVersion text,mfvVersion text,osVersion " +
                "text,osId text,manufacturer text,brand text,lang text,mac text," +
                "send int," +
                "resolutions text" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS pv" +
                " (sessionid integer,activity text,inTime integer,outTime integer)");

        // UNIQUE(time) makes a second row with the same time value a constraint conflict.
        db.execSQL("CREATE TABLE IF NOT EXISTS usetimes (time integer,UNIQUE(time))");

        db.execSQL("CREATE TABLE IF NOT EXISTS events (time integer,event text,value text)");

        db.execSQL("CREATE TABLE IF NOT EXISTS exception (content text)");

        db.execSQL("CREATE TABLE IF NOT EXISTS daily (day text)");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS pv");
        db.execSQL("DROP TABLE IF EXISTS device");
        db.execSQL("DROP TABLE IF EXISTS usetimes");
        db.execSQL("DROP TABLE IF EXISTS events");
        db.execSQL("DROP TABLE IF EXISTS exception");
        db.execSQL("DROP TABLE IF EXISTS daily");

        // Because every table was dropped above, the IF NOT EXISTS clauses in onCreate always
        // create fresh, empty tables here.
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS pv");
        db.execSQL("DROP TABLE IF EXISTS device");
        db.execSQL("DROP TABLE IF EXISTS usetimes");
        db.execSQL("DROP TABLE IF EXISTS events");
        db.execSQL("DROP TABLE IF EXISTS exception");
        db.execSQL("DROP TABLE IF EXISTS daily");

        onCreate(db);
    }
}
