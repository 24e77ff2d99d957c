/*
 * Reads and writes rows of the device table, turning each cursor row into a WallboxDevice through
 * WALLBOX_MAPPER and the column helpers at the end. Writes and the observe* queries go through the
 * shared BriteDatabase, so sqlbrite re-emits those queries after changes made through it.
 * devices() and deviceBySerial() instead read directly through the SQLiteOpenHelper and emit one
 * list per subscription. Blocking methods check that they run off the UI thread, and each *Async
 * variant wraps its blocking counterpart so it runs on the computation scheduler when subscribed.
 * The class is never instantiated, and its static members share the two handles taken from
 * WallboxApplication at class load.
 */
package com.torvatec.wallbox.data;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.WorkerThread;

import com.torvatec.wallbox.WallboxApplication;
import com.torvatec.wallbox.utils.Preconditions;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.QueryObservable;
import com.squareup.sqlbrite.SqlBrite;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WallboxDeviceDAO {
    private static final String ALL_DEVICES_QUERY = "SELECT * FROM device";
    private static final String DEVICE_BY_IP_QUERY = "SELECT * FROM device WHERE ip = ?";
    private static final String DEVICE_BY_SERIAL_QUERY = "SELECT * FROM device WHERE serial = ?";
    /**
     * If lastaccessed holds text in the internalDateFormat layout, its fixed-width, zero-padded
     * fields make descending text order match newest-first time order.
     */
    private static final String LAST_ACCESSED_QUERY = "SELECT * FROM device ORDER BY lastaccessed DESC LIMIT 1";

    /**
     * Changes made through this handle notify queries created with createQuery on the same table,
     * whereas reads through sqlDbHelper never emit again.
     */
    private static BriteDatabase db = WallboxApplication.getBriteDatabase();
    private static SQLiteOpenHelper sqlDbHelper = WallboxApplication.getSqlOpenHelper();

    private WallboxDeviceDAO() {
        // ensures DAO can never be instantiated
    }

    /**
     * SimpleDateFormat keeps mutable state and is not thread-safe, so its two users,
     * getDateAsString and getDate, are static synchronized and take turns on the class monitor.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat internalDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Maps the cursor's current row without moving the cursor, so callers position it first. A
     * missing column throws IllegalArgumentException from getColumnIndexOrThrow. State, max
     * current, power consumption and total Wh keep SQL NULL as null, while rate and time are read
     * as primitives with no null check.
     */
    public static final Func1<Cursor, WallboxDevice> WALLBOX_MAPPER = new Func1<Cursor, WallboxDevice>() {
        @Override
        public WallboxDevice call(Cursor cursor) {
            WallboxDevice device = new WallboxDevice();
            device.setName(getString(cursor, WallboxDevice.NAME));
            device.setFirmware(getString(cursor, WallboxDevice.FIRMWARE));
            device.setSerial(getString(cursor, WallboxDevice.SERIAL));
            device.setIp(getString(cursor, WallboxDevice.IP));
            device.setState(getNullableInt(cursor, WallboxDevice.STATE));
            device.setMaxCurrent(getNullableInt(cursor, WallboxDevice.MAXCURRENT));
            device.setRate(getInt(cursor, WallboxDevice.RATE));
            device.setCurrentPowerConsumption(getNullableInt(cursor, WallboxDevice.CURRENTPOWERCONSUMPTION));
            device.setTime(getLong(cursor, WallboxDevice.TIME));
            device.setTotalWh(getNullableLong(cursor, WallboxDevice.TOTALWH));
            device.setLastAccessed(getDate(cursor, WallboxDevice.LASTACCESSED));

            return device;
        }
    };

    /**
     * Turns one emission of a createQuery observable into the first matching device, or null when
     * there are no rows; any further rows are ignored. The cursor is closed in every case, even if
     * mapping throws.
     */
    public static final Func1<SqlBrite.Query, WallboxDevice> WALLBOX_SINGLE_MAPPER = new Func1<SqlBrite.Query, WallboxDevice>() {
        @Override
        public WallboxDevice call(SqlBrite.Query query) {
            Cursor cursor = query.run();
            if (cursor == null) {
                throw new AssertionError("No cursor available");
            }
            try {
                if (!cursor.moveToNext()) {
                    return null;
                }
                return WALLBOX_MAPPER.call(cursor);
            } finally {
                cursor.close();
            }
        }
    };

    /**
     * The observable emits a Query on subscription and again each time the device table changes
     * through db; each emitted Query must be run and mapped by the subscriber.
     */
    public static QueryObservable observeDevicesChanged() {
        return db.createQuery(WallboxDevice.TABLE, ALL_DEVICES_QUERY);
    }

    public static QueryObservable observeDeviceWithIpChanged(String ip) {
        return db.createQuery(WallboxDevice.TABLE, DEVICE_BY_IP_QUERY, ip);
    }

    public static QueryObservable observeDeviceWithSerialChanged(String serial) {
        return db.createQuery(WallboxDevice.TABLE, DEVICE_BY_SERIAL_QUERY, serial);
    }

    /**
     * The query yields at most one row, which suits WALLBOX_SINGLE_MAPPER; on an empty table that
     * mapper yields null.
     */
    public static QueryObservable lastAccessedDevice() {
        return db.createQuery(WallboxDevice.TABLE, LAST_ACCESSED_QUERY);
    }

    @WorkerThread
    public static Observable<List<WallboxDevice>> devices() {
        // This check runs when devices() is called, not at subscription, while the query itself
        // runs later on whichever thread subscribes.
        Preconditions.checkNotUiThread();

        return Observable.fromCallable(new Callable<List<WallboxDevice>>() {
            @Override
            public List<WallboxDevice> call() throws Exception {
                final Cursor cursor = sqlDbHelper.getReadableDatabase().rawQuery(ALL_DEVICES_QUERY, null);

                // getCount makes the cursor run the query, so the list is allocated at its exact
                // final size.
                List<WallboxDevice> devices = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    final WallboxDevice device = WALLBOX_MAPPER.call(cursor);

                    devices.add(device);
                }

                cursor.close();

                return devices;
            }
        });
    }

    public static Observable<List<WallboxDevice>> devicesAsync() {
        // defer postpones the call to devices(), and with it the UI-thread check, until
        // subscription, which subscribeOn moves to the computation scheduler; calling devices()
        // directly would fail the check on the UI thread.
        return Observable.defer(new Func0<Observable<List<WallboxDevice>>>() {
            @Override
            public Observable<List<WallboxDevice>> call() {
                return devices();
            }
        }).subscribeOn(Schedulers.computation());
    }

    public static Observable<List<WallboxDevice>> deviceBySerialAsync(String serial) {
        return Observable.defer(() -> deviceBySerial(serial)).subscribeOn(Schedulers.computation());
    }

    /**
     * Matches serial by equality but still returns a list, holding as many rows as share that
     * serial, possibly none. It performs the same thread check as devices(), at call time.
     */
    public static Observable<List<WallboxDevice>> deviceBySerial(final String serial) {
        Preconditions.checkNotUiThread();

        return Observable.fromCallable(new Callable<List<WallboxDevice>>() {
            @Override
            public List<WallboxDevice> call() throws Exception {
                SQLiteDatabase db = sqlDbHelper.getReadableDatabase();
                final Cursor cursor = db.rawQuery(DEVICE_BY_SERIAL_QUERY, new String[]{serial});

                List<WallboxDevice> devices = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    final WallboxDevice device = WALLBOX_MAPPER.call(cursor);

                    devices.add(device);
                }

                cursor.close();

                return devices;
            }
        });
    }

    public static Observable<Long> insertAsync(final WallboxDevice device) {
        // The insert and its thread check run at subscription time on the computation scheduler,
        // and each new subscription inserts the row again.
        return Observable.fromCallable(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                return insert(device);
            }
        }).subscribeOn(Schedulers.computation());
    }

    @WorkerThread
    public static long insert(WallboxDevice device) {
        Preconditions.checkNotUiThread();

        return db.insert(WallboxDevice.TABLE, device.toContentValuesForInsert());
    }

    public static Observable<Integer> updateByIpAsync(final WallboxDevice device) {
        return Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return updateByIp(device);
            }
        }).subscribeOn(Schedulers.computation());
    }

    @WorkerThread
    public static int updateByIp(WallboxDevice device) {
        Preconditions.checkNotUiThread();

        // SQLite column names are case-insensitive, so IP matches the ip column used in
        // DEVICE_BY_IP_QUERY. The result is the number of rows changed, 0 when no row has this IP.
        String updateWhereClauseIP = "IP = ?";

        return db.update(WallboxDevice.TABLE, device.toContentValuesForUpdate(), updateWhereClauseIP, new String[]{device.getIp()});
    }

    public static Observable<Integer> updateBySerialAsync(final WallboxDevice device) {
        return Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return updateBySerial(device);
            }
        }).subscribeOn(Schedulers.computation());
    }

    @WorkerThread
    public static int updateBySerial(WallboxDevice device) {
        Preconditions.checkNotUiThread();

        // The result is the number of rows changed, 0 when the serial is not stored.
        String updateWhereClauseSerial = "serial = ?";

        return db.update(WallboxDevice.TABLE, device.toContentValuesForUpdate(), updateWhereClauseSerial, new String[]{device.getSerial()});
    }

    @WorkerThread
    public static int deleteBySerial(String serial) {
        Preconditions.checkNotUiThread();

        String deleteWhereClauseSerial = "serial = ?";
        // Uses the varargs form for the bound serial; returns the number of rows deleted.
        return db.delete(WallboxDevice.TABLE, deleteWhereClauseSerial, serial);
    }

    public static Observable<Integer> deleteBySerialAsync(final String serial) {
        return Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return deleteBySerial(serial);
            }
        }).subscribeOn(Schedulers.computation());
    }

    @WorkerThread
    public static void updateAll(List<WallboxDevice> devices) {
        Preconditions.checkNotUiThread();

        // markSuccessful is reached only if every updateByIp returns. end() in finally then
        // commits, or rolls all updates back if one of them threw. An empty list commits a
        // transaction with no changes.
        BriteDatabase.Transaction transaction = db.newTransaction();
        try {
            for (WallboxDevice device : devices) {
                updateByIp(device);
            }
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
    }

    @WorkerThread
    public static BriteDatabase.Transaction newTransaction() {
        Preconditions.checkNotUiThread();

        return db.newTransaction();
    }

    private static String getString(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }

    private static long getLong(Cursor cursor, String columnName) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
    }

    private static Long getNullableLong(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndexOrThrow(columnName);
        // isNull is checked first so NULL stays distinct from any stored number: a NULL column
        // gives null, a stored 1500 gives Long 1500.
        return !cursor.isNull(index) ? Long.valueOf(cursor.getLong(index)) : null;
    }

    private static int getInt(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
    }

    private static Integer getNullableInt(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndexOrThrow(columnName);
        return !cursor.isNull(index) ? Integer.valueOf(cursor.getInt(index)) : null;
    }

    /**
     * Produces text in the same pattern getDate parses, so a round trip keeps millisecond
     * precision; a null date gives null.
     */
    public static synchronized String getDateAsString(Date date) {
        return date == null ? null : internalDateFormat.format(date);
    }

    /**
     * Both a NULL column and text that does not fit the pattern produce null, so callers cannot
     * tell the two apart.
     */
    private static synchronized Date getDate(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndexOrThrow(columnName);
        Date date = null;
        if (!cursor.isNull(index)) {
            String val = cursor.getString(index);
            try {
                date = internalDateFormat.parse(val);
            } catch (ParseException e) {
                // unparseable dates are treated as absent
            }
        }
        return date;
    }
}
