package com.weldelia.app.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class AddressUtils {
    /**
     * Opens a new read-only handle on each call, using the URI's path part as the database file
     * path.
     */
    private SQLiteDatabase openDatabase() {
        Uri uri = Uri.parse("android:resource://com.weldelia.app/2131034112");
        return SQLiteDatabase.openDatabase(uri.getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
    }

    public android.database.Cursor queryByName(String city) {
        // The city is bound through the placeholder, not spliced into the SQL, and must equal
        // CityNameC exactly.
        String sql = "select * from address where CityNameC=?";
        return openDatabase().rawQuery(sql, new String[]{city});
    }

    public android.database.Cursor queryAll() {
        String sql = "select * from address";
        // Null arguments suit a query without placeholders; callers own each returned cursor.
        return openDatabase().rawQuery(sql, null);
    }

}
