/*
 * Holds the state of one wallbox charging station and moves that state between device reports, the
 * SQLite device table and Android parcels. Static factories start a device from a first or second
 * report keyed by serial. The updateWith methods then fold in later reports and state events,
 * converting milliamps to whole amps. The two toContentValues methods map fields onto the columns
 * that DbOpenHelper creates, and writeToParcel must write fields in exactly the order the Parcel
 * constructor reads them.
 */
package com.torvatec.wallbox.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.torvatec.wallbox.service.DeviceReportOne;
import com.torvatec.wallbox.service.DeviceReportThree;
import com.torvatec.wallbox.service.DeviceReportTwo;
import com.torvatec.wallbox.service.StateEvent;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public class WallboxDevice implements Parcelable {

    /**
     * getPowerUse divides currentPowerConsumption by this, so 31000 becomes 3.1.
     */
    private static final float KWH_FACTOR = 10000.0F;
    private static final int AMP_TO_MILLIAMP_FACTOR = 1000;
    private String name;
    private String firmware;
    private String serial;
    private String ip;
    private String product;

    /**
     * Boxed types stay null until a report fills them in; rate is a primitive and defaults to 0.
     */
    private Integer state;
    private Integer maxCurrent;
    private int rate;
    private Integer currentPowerConsumption;
    private long time;
    private Long totalWh;
    private Date lastAccessed;
    private boolean pluggedIn;

    /**
     * These column names are package-private, so DbOpenHelper and the ContentValues builders share
     * one spelling.
     */
    static final String TABLE = "device";
    static final String ID = "_id";
    static final String NAME = "name";
    static final String FIRMWARE = "firmware";
    static final String SERIAL = "serial";
    static final String IP = "ip";

    static final String STATE = "state";
    static final String MAXCURRENT = "maxcurrent";
    static final String RATE = "rate";
    static final String CURRENTPOWERCONSUMPTION = "currentpowerconsumption";
    static final String TIME = "time";
    static final String TOTALWH = "totalwh";
    static final String LASTACCESSED = "lastaccessed";

    static final String PRICEKWH = "pricekwh";

    static final String IMAGEDATA = "imagedata";


    public WallboxDevice() {
    }

    /**
     * Copies every field except the row id. The lastAccessed Date object is shared with the source
     * device, not cloned.
     */
    public WallboxDevice(final WallboxDevice other) {
        this.name = other.name;
        this.firmware = other.firmware;
        this.serial = other.serial;
        this.ip = other.ip;
        this.product = other.product;

        this.state = other.state;
        this.maxCurrent = other.maxCurrent;
        this.rate = other.rate;
        this.currentPowerConsumption = other.currentPowerConsumption;
        this.time = other.time;
        this.totalWh = other.totalWh;
        this.lastAccessed = other.lastAccessed;
        this.pluggedIn = other.pluggedIn;
    }

    @SuppressLint("ParcelClassLoader")
    protected WallboxDevice(final Parcel in) {
        name = in.readString();
        firmware = in.readString();
        serial = in.readString();
        ip = in.readString();
        product = in.readString();
        state = (Integer) in.readValue(null);
        maxCurrent = (Integer) in.readValue(null);
        rate = in.readInt();
        currentPowerConsumption = (Integer) in.readValue(null);
        time = in.readLong();
        totalWh = (Long) in.readValue(null);
        lastAccessed = (Date) in.readValue(null);
        // The boolean travels as an int, where 1 means true.
        pluggedIn = in.readInt() != 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getMaxCurrent() {
        return maxCurrent;
    }

    public void setMaxCurrent(Integer maxCurrent) {
        this.maxCurrent = maxCurrent;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setCurrentPowerConsumption(final Integer currentPowerConsumption) {
        this.currentPowerConsumption = currentPowerConsumption;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTotalWh(Long totalWh) {
        this.totalWh = totalWh;
    }

    public void setLastAccessed(Date lastAccessed) {
        this.lastAccessed = lastAccessed;
    }

    public boolean isPluggedIn() {
        return pluggedIn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(name);
        dest.writeString(firmware);
        dest.writeString(serial);
        dest.writeString(ip);
        dest.writeString(product);
        dest.writeValue(state);
        dest.writeValue(maxCurrent);
        dest.writeInt(rate);
        dest.writeValue(currentPowerConsumption);
        dest.writeLong(time);
        dest.writeValue(totalWh);
        dest.writeValue(lastAccessed);
        dest.writeInt(pluggedIn ? 1 : 0);
    }

    /**
     * Builds a fixed sample device with lastAccessed set to now and no product.
     */
    public static WallboxDevice getTestWallbox() {
        final WallboxDevice testWb = new WallboxDevice();
        testWb.name = "My Wallbox";
        testWb.firmware = "KEBA P20 v 2.01m11 (140610-073512)";
        testWb.serial = "1337b33f";
        testWb.ip = "192.168.1.1";
        testWb.product = null;
        testWb.state = 1;
        testWb.maxCurrent = 32; // In A
        testWb.rate = 6; // In A
        testWb.currentPowerConsumption = 31000; // 3.1 kW
        testWb.time = 0L;
        testWb.totalWh = 9999999999L;
        testWb.lastAccessed = new Date();
        testWb.pluggedIn = true;
        return testWb;

    }

    /**
     * Sets only serial, firmware and product; state, currents and totals stay unset until later
     * reports arrive.
     */
    public static WallboxDevice fromDeviceReport(final DeviceReportOne deviceReport) {
        final WallboxDevice device = new WallboxDevice();
        device.serial = deviceReport.getSerial();
        return device.updateWithDeviceReport(deviceReport);
    }

    public static WallboxDevice fromDeviceReport(final DeviceReportTwo deviceReport) {
        final WallboxDevice device = new WallboxDevice();
        device.serial = deviceReport.getSerial();
        return device.updateWithDeviceReport(deviceReport);
    }

    private WallboxDevice updateWithDeviceReport(final DeviceReportOne deviceReport) {
        this.firmware = deviceReport.getFirmware();
        this.product = deviceReport.getProduct();
        return this;
    }

    public WallboxDevice updateWithDeviceReport(final DeviceReportTwo deviceReport) {
        // Example: highestCurrentPossible 32000 gives maxCurrent 32, and currentPreset 6500 gives
        // rate 6 because of integer division.
        this.state = deviceReport.state.getValue();
        this.maxCurrent = milliAmpsToAmps(deviceReport.highestCurrentPossible);
        this.rate = milliAmpsToAmps(deviceReport.currentPreset);
        // Clamps the preset to the device maximum; a preset of 40000 gives 40, which exceeds 32,
        // so rate becomes 32. maxCurrent was set just above, so unboxing it here does not meet
        // null.
        if (this.rate > this.maxCurrent) {
            this.rate = this.maxCurrent;
        }
        pluggedIn = deviceReport.plug == 5 || deviceReport.plug == 7;
        return this;
    }

    public int maxCurrentInAmps() {
        // Returns 0 when no second report has set maxCurrent yet.
        return this.maxCurrent == null ? 0 : this.maxCurrent;
    }

    public int rateInMilliamps() {
        return ampsToMilliAmps(this.rate);
    }

    private static int milliAmpsToAmps(final int milliAmps) {
        // Integer division drops the remainder, so 999 mA gives 0 A.
        return milliAmps / AMP_TO_MILLIAMP_FACTOR;
    }

    public static int ampsToMilliAmps(final int amps) {
        return amps * AMP_TO_MILLIAMP_FACTOR;
    }

    public WallboxDevice updateWithDeviceReport(final DeviceReportThree deviceReport) {
        // Stores the totals exactly as reported, with no unit conversion.
        this.totalWh = deviceReport.totalPowerConsumption;
        this.currentPowerConsumption = deviceReport.currentPowerConsumption;
        return this;
    }

    public WallboxDevice updateWithStateEvent(final StateEvent stateEvent) {
        this.state = stateEvent.state.getValue();
        return this;
    }

    /**
     * Leaves out ID so SQLite assigns it. product and pluggedIn have no columns and are not
     * stored.
     */
    ContentValues toContentValuesForInsert() {
        final ContentValues values = new ContentValues();
        values.put(NAME, name);
        values.put(FIRMWARE, firmware);
        values.put(SERIAL, serial);
        values.put(IP, ip);
        values.put(STATE, state);
        values.put(MAXCURRENT, maxCurrent);
        values.put(RATE, rate);
        values.put(CURRENTPOWERCONSUMPTION, currentPowerConsumption);
        values.put(TIME, time);
        values.put(TOTALWH, totalWh);
        // The Date is converted to text to fit the TEXT column defined for it.
        values.put(LASTACCESSED, WallboxDeviceDAO.getDateAsString(lastAccessed));
        return values;
    }

    /**
     * Omits SERIAL, so an update never changes the serial stored in a row.
     */
    ContentValues toContentValuesForUpdate() {
        final ContentValues values = new ContentValues();
        values.put(NAME, name);
        values.put(FIRMWARE, firmware);
        values.put(IP, ip);
        values.put(STATE, state);
        values.put(MAXCURRENT, maxCurrent);
        values.put(RATE, rate);
        values.put(CURRENTPOWERCONSUMPTION, currentPowerConsumption);
        values.put(TIME, time);
        values.put(TOTALWH, totalWh);
        values.put(LASTACCESSED, WallboxDeviceDAO.getDateAsString(lastAccessed));
        return values;
    }

    public void updateLastAccessed() {
        // The new time only reaches the database when the values are written again.
        lastAccessed = new Date();
    }

    @NonNull
    public BigDecimal getPowerUse() {
        // A null consumption counts as 0. For example, 31234 / 10000 gives 3.1234.
        final double displayValue = (this.currentPowerConsumption != null ? this.currentPowerConsumption : 0) / (double) KWH_FACTOR;
        // RoundingMode.UP rounds away from zero, so 3.1234 becomes 3.13 and 3.1 becomes 3.10.
        return BigDecimal.valueOf(displayValue).setScale(2, RoundingMode.UP);
    }

    /**
     * Android uses this field to rebuild devices from parcels, through the Parcel constructor
     * above.
     */
    public static final Parcelable.Creator<WallboxDevice> CREATOR = new Parcelable.Creator<WallboxDevice>() {
        @Override
        public WallboxDevice createFromParcel(final Parcel in) {
            return new WallboxDevice(in);
        }

        @Override
        public WallboxDevice[] newArray(final int size) {
            return new WallboxDevice[size];
        }
    };
}
