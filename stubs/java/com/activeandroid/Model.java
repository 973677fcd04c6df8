// Stand-in for the ActiveAndroid library, written for this app.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

/**
 * Base of the stored models. A row's key is the column "Id". Instances made by Gson (no
 * constructor run) work too: mTableInfo is filled in on first use by save and loadFromCursor.
 * equals and hashCode are Object's.
 */
public abstract class Model {
    /** The @Table name and @Column fields of this class; null in Gson-made objects until used. */
    protected transient TableInfo mTableInfo;
    private transient Long mId;

    public Model() {
        mTableInfo = Cache.getTableInfo(getClass());
    }

    private TableInfo tableInfo() {
        if (mTableInfo == null) {
            mTableInfo = Cache.getTableInfo(getClass());
        }
        return mTableInfo;
    }

    /**
     * Inserts the row if this object has none yet, otherwise updates the row with its Id.
     * Returns the Id.
     */
    public Long save() {
        TableInfo info = tableInfo();
        String table = info.requireTableName();
        ContentValues values = new ContentValues();
        for (Field field : info.getFields()) {
            String column = info.getColumnName(field);
            Object value;
            try {
                value = field.get(this);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof String) {
                values.put(column, (String) value);
            } else if (value instanceof Long) {
                values.put(column, (Long) value);
            } else if (value instanceof Integer) {
                values.put(column, (Integer) value);
            } else {
                // Only String, Long and Integer fields are stored here; ActiveAndroid also stores
                // types such as Boolean, Double and Float, and references to other models.
                throw new IllegalStateException("unsupported column type " + field);
            }
        }
        SQLiteDatabase db = Cache.openDatabase();
        if (mId == null) {
            // insertOrThrow throws SQLException on failure, whereas ActiveAndroid's save calls
            // insert, which gives -1.
            mId = db.insertOrThrow(table, "Id", values);
        } else {
            db.update(table, values, "Id = ?", new String[] { mId.toString() });
        }
        return mId;
    }

    /** Fills Id and the @Column fields from the cursor's current row; SQL NULL gives null. */
    public void loadFromCursor(Cursor cursor) {
        TableInfo info = tableInfo();
        int idIndex = cursor.getColumnIndex("Id");
        if (idIndex >= 0 && !cursor.isNull(idIndex)) {
            mId = cursor.getLong(idIndex);
        }
        for (Field field : info.getFields()) {
            int index = cursor.getColumnIndex(info.getColumnName(field));
            if (index < 0) {
                continue;
            }
            Class<?> type = field.getType();
            Object value;
            if (cursor.isNull(index)) {
                value = null;
            } else if (type == String.class) {
                value = cursor.getString(index);
            } else if (type == Long.class) {
                value = cursor.getLong(index);
            } else if (type == Integer.class) {
                value = cursor.getInt(index);
            } else {
                throw new IllegalStateException("unsupported column type " + field);
            }
            try {
                field.set(this, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
