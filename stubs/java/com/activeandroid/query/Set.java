// Stand-in for the ActiveAndroid library, written for this app.
package com.activeandroid.query;

import android.database.sqlite.SQLiteStatement;

import com.activeandroid.Cache;
import com.activeandroid.Model;

/** The SET part of an Update; its arguments are bound before those of the WHERE part. */
public final class Set {
    private final Class<? extends Model> mType;
    private final String mSet;
    private final Object[] mSetArgs;
    private String mWhere;
    private Object[] mWhereArgs = new Object[0];

    Set(Class<? extends Model> type, String set, Object[] args) {
        mType = type;
        mSet = set;
        mSetArgs = args == null ? new Object[0] : args;
    }

    public Set where(String where, Object... args) {
        mWhere = where;
        mWhereArgs = args == null ? new Object[0] : args;
        return this;
    }

    public void execute() {
        String table = Cache.getTableInfo(mType).requireTableName();
        String sql = "UPDATE " + table + " SET " + mSet + (mWhere == null ? "" : " WHERE " + mWhere);
        Object[] args = new Object[mSetArgs.length + mWhereArgs.length];
        System.arraycopy(mSetArgs, 0, args, 0, mSetArgs.length);
        System.arraycopy(mWhereArgs, 0, args, mSetArgs.length, mWhereArgs.length);
        SQLiteStatement statement = Cache.openDatabase().compileStatement(sql);
        try {
            From.bind(statement, args);
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }
}
