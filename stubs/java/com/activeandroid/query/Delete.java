// Stand-in for the ActiveAndroid library, written for this app.
package com.activeandroid.query;

import com.activeandroid.Model;

/** new Delete().from(Type.class)[.where(...)].execute() deletes rows. */
public final class Delete {
    public Delete() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
