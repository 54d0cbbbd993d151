/*
 * A final OrderDatabase that uses only the context constructor, so no staff-id table setup runs
 * through it.
 */
package com.welvitor.app.database;

import android.content.Context;

public final class AppDatabase2 extends OrderDatabase {
    private static final String TAG = AppDatabase2.class.getSimpleName();

    public AppDatabase2(Context context) {
        super(context);
    }

}
