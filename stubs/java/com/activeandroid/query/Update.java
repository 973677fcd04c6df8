// Stand-in for the ActiveAndroid library, written for this app.
package com.activeandroid.query;

import com.activeandroid.Model;

/** new Update(Type.class).set("col = ?", v).where("...", args).execute() updates rows. */
public final class Update {
    private final Class<? extends Model> mType;

    public Update(Class<? extends Model> table) {
        mType = table;
    }

    public Set set(String set, Object... args) {
        return new Set(mType, set, args);
    }
}
