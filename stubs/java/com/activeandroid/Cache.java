// Stand-in for the ActiveAndroid library, written for this app.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Holds the one shared SQLiteOpenHelper and the TableInfo of each model class. All of its state
 * is guarded by the class lock; SQLiteDatabase itself is safe to use from several threads.
 */
public final class Cache {
    /**
     * Fixed here; ActiveAndroid reads the database name and version from the AA_DB_NAME and
     * AA_DB_VERSION manifest meta-data.
     */
    public static final String DATABASE_NAME = "wangpu.db";
    private static final int DATABASE_VERSION = 1;

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;
    private static final Map<Class<?>, TableInfo> sTableInfos = new HashMap<Class<?>, TableInfo>();
    /** Tables already created (or found) in the open database. */
    private static final java.util.Set<String> sCreatedTables = new HashSet<String>();

    private Cache() {
    }

    static synchronized void open(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        if (sHelper != null && sContext == appContext) {
            return;
        }
        close();
        sContext = appContext;
        sHelper = new SQLiteOpenHelper(appContext, DATABASE_NAME, null, DATABASE_VERSION) {
            // ActiveAndroid creates the table of every model class here; this stub waits for
            // openDatabase.
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created on first use, see openDatabase.
            }

            // ActiveAndroid runs the SQL scripts from the app's migrations assets folder here;
            // this stub does nothing on upgrade.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    static synchronized void close() {
        if (sHelper != null) {
            sHelper.close();
        }
        sHelper = null;
        sContext = null;
        sCreatedTables.clear();
    }

    /**
     * Returns the open database, after creating the table of every @Table class used so far (a
     * class counts as used once an instance or a query of it has been made).
     */
    public static synchronized SQLiteDatabase openDatabase() {
        if (sHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
        }
        SQLiteDatabase db = sHelper.getWritableDatabase();
        for (TableInfo info : sTableInfos.values()) {
            String name = info.getTableName();
            if (name != null && !sCreatedTables.contains(name)) {
                db.execSQL(info.createTableSql());
                sCreatedTables.add(name);
            }
        }
        return db;
    }

    public static synchronized TableInfo getTableInfo(Class<? extends Model> type) {
        TableInfo info = sTableInfos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            sTableInfos.put(type, info);
        }
        return info;
    }
}
