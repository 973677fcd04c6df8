// Stand-in for the ActiveAndroid library, written for this app.
package com.activeandroid.query;

import com.activeandroid.Model;

/** new Select().from(Type.class)...execute() reads rows as model objects. */
public final class Select {
    /**
     * ActiveAndroid's Select can take column names; here every column is read.
     */
    public Select() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
