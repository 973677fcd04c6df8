// Stand-in for the ActiveAndroid library, written for this app.
package com.activeandroid;

import android.content.Context;

/**
 * Opens and closes the app's one database. Tables are created when a model class is first used
 * (see Cache.openDatabase), since Android offers no class scanning.
 */
public final class ActiveAndroid {
    private ActiveAndroid() {
    }

    public static void initialize(Context context) {
        Cache.open(context);
    }

    public static void dispose() {
        Cache.close();
    }
}
