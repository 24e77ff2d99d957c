/*
 * Creates the SQLite schema that stores wallbox devices, building its column list from the names
 * defined on WallboxDevice. When "wallbox.db" is first created, onCreate makes the device table
 * and then an index on its ip column. The schema is at version 1, and onUpgrade leaves an existing
 * database unchanged.
 */
package com.torvatec.wallbox.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;

    /**
     * Each type fragment ends with a comma, so every column simply appends its fragment; the final
     * IMAGEDATA column uses " BLOB)" to close the list without a trailing comma.
     */
    private static final String NUMERIC = " NUMERIC,";
    private static final String TEXT_NOT_NULL = " TEXT NOT NULL,";
    private static final String NUMERIC_NOT_NULL = " NUMERIC NOT NULL,";

    /**
     * ID is declared INTEGER PRIMARY KEY, which SQLite treats as the rowid, so inserts that leave
     * it out get a value assigned automatically.
     */
    private static final String CREATE_DEVICE = "CREATE TABLE " + WallboxDevice.TABLE +
            "(" + WallboxDevice.ID + " INTEGER NOT NULL PRIMARY KEY," +
            WallboxDevice.FIRMWARE + TEXT_NOT_NULL +
            WallboxDevice.NAME + TEXT_NOT_NULL +
            WallboxDevice.PRICEKWH + NUMERIC +
            WallboxDevice.RATE + NUMERIC_NOT_NULL +
            WallboxDevice.SERIAL + TEXT_NOT_NULL +
            WallboxDevice.TIME + NUMERIC_NOT_NULL +
            WallboxDevice.TOTALWH + NUMERIC +
            WallboxDevice.IP + TEXT_NOT_NULL +
            WallboxDevice.LASTACCESSED + TEXT_NOT_NULL +
            WallboxDevice.STATE + NUMERIC +
            WallboxDevice.MAXCURRENT + NUMERIC +
            WallboxDevice.CURRENTPOWERCONSUMPTION + NUMERIC +
            WallboxDevice.IMAGEDATA + " BLOB)";

    /**
     * Produces an index named like "device_ip_idx" on the ip column, which supports lookups by
     * address.
     */
    private static final String CREATE_IP_INDEX = "CREATE INDEX " + WallboxDevice.TABLE +
            "_" + WallboxDevice.IP + "_idx" + " ON " + WallboxDevice.TABLE + " (" +
            WallboxDevice.IP + ")";

    public DbOpenHelper(Context context) {
        super(context, "wallbox.db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_DEVICE);
        // The index refers to the table, so it must be created after CREATE_DEVICE has run.
        db.execSQL(CREATE_IP_INDEX);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
