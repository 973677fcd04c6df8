// Stand-in for the ActiveAndroid library, written for this app.
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The table name (from @Table, null without it) and the @Column fields of one model class,
 * including those declared in its superclasses.
 */
public final class TableInfo {
    private final String mTableName;
    private final List<Field> mFields = new ArrayList<Field>();
    private final Map<Field, String> mColumnNames = new HashMap<Field, String>();

    TableInfo(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        mTableName = table == null ? null : table.name();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    field.setAccessible(true);
                    mFields.add(field);
                    // The name is used as given; ActiveAndroid uses the field's own name when the
                    // annotation's name is empty.
                    mColumnNames.put(field, column.name());
                }
            }
        }
    }

    public String getTableName() {
        return mTableName;
    }

    public Collection<Field> getFields() {
        return Collections.unmodifiableList(mFields);
    }

    public String getColumnName(Field field) {
        return mColumnNames.get(field);
    }

    /** The table name, or an exception for a class without @Table. */
    public String requireTableName() {
        if (mTableName == null) {
            throw new IllegalStateException("model class has no @Table annotation");
        }
        return mTableName;
    }

    String createTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mTableName)
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : mFields) {
            Class<?> type = field.getType();
            String sqlType;
            if (type == String.class) {
                sqlType = "TEXT";
            } else if (type == Long.class || type == Integer.class) {
                sqlType = "INTEGER";
            } else {
                throw new IllegalStateException("unsupported column type " + type + " of " + field);
            }
            sql.append(", ").append(mColumnNames.get(field)).append(' ').append(sqlType);
        }
        return sql.append(')').toString();
    }
}
