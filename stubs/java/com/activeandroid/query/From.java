// Stand-in for the ActiveAndroid library, written for this app.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * The FROM part of a Select or a Delete. Arguments are bound as parameters: null as NULL,
 * integral numbers as INTEGER, Float and Double as REAL, anything else as its toString().
 */
public final class From {
    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private String mWhere;
    private Object[] mWhereArgs = new Object[0];
    private String mOrderBy;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From where(String where, Object... args) {
        mWhere = where;
        mWhereArgs = args == null ? new Object[0] : args;
        return this;
    }

    /** Used by a Select only. */
    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /** A Select returns the matching rows; a Delete deletes them and returns an empty list. */
    public <T extends Model> List<T> execute() {
        if (mDelete) {
            delete();
            // ActiveAndroid's execute returns null after a delete; this stub returns an empty
            // list.
            return new ArrayList<T>();
        }
        return query(false);
    }

    /** A Select returns the first matching row or null; a Delete deletes and returns null. */
    public <T extends Model> T executeSingle() {
        if (mDelete) {
            delete();
            return null;
        }
        List<T> rows = query(true);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private String whereSql() {
        return mWhere == null ? "" : " WHERE " + mWhere;
    }

    private void delete() {
        String table = Cache.getTableInfo(mType).requireTableName();
        SQLiteStatement statement = Cache.openDatabase().compileStatement("DELETE FROM " + table + whereSql());
        try {
            bind(statement, mWhereArgs);
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> query(boolean single) {
        String table = Cache.getTableInfo(mType).requireTableName();
        String sql = "SELECT * FROM " + table + whereSql()
                + (mOrderBy == null ? "" : " ORDER BY " + mOrderBy) + (single ? " LIMIT 1" : "");
        final Object[] args = mWhereArgs;
        SQLiteDatabase.CursorFactory binder = new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
                    SQLiteQuery query) {
                bind(query, args);
                return new SQLiteCursor(driver, editTable, query);
            }
        };
        List<T> rows = new ArrayList<T>();
        Cursor cursor = Cache.openDatabase().rawQueryWithFactory(binder, sql, null, null);
        try {
            Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                // Each row becomes a new instance; ActiveAndroid reuses its cached instance of the
                // same class and Id when it has one.
                Model row = constructor.newInstance();
                row.loadFromCursor(cursor);
                rows.add((T) row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + mType, e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    /**
     * ActiveAndroid passes every argument as its toString(); here numbers keep their SQL type.
     */
    static void bind(SQLiteProgram program, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg == null) {
                program.bindNull(i + 1);
            } else if (arg instanceof Long || arg instanceof Integer || arg instanceof Short
                    || arg instanceof Byte) {
                program.bindLong(i + 1, ((Number) arg).longValue());
            } else if (arg instanceof Float || arg instanceof Double) {
                program.bindDouble(i + 1, ((Number) arg).doubleValue());
            } else {
                program.bindString(i + 1, arg.toString());
            }
        }
    }
}
