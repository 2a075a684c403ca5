/*
 * Stand-in for the iFlytek Android framework's database helper (com.iflytek.android.framework.db), which no
 * registry serves: it hands its callers (ContactDao) the database they work on.
 */
package com.iflytek.android.framework.db;

import android.database.sqlite.SQLiteDatabase;

public abstract class DbHelper {

    public abstract SQLiteDatabase getDb();
}
