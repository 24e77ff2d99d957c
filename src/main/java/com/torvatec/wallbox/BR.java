/*
 * Integer ids for binding variables and bindable properties. Each constant must equal the index of
 * its name in DataBinderMapper's name table; currentRate = 3, for example, matches that table's
 * fourth entry, "currentRate".
 */
package com.torvatec.wallbox;

/**
 * Data binding ids (as the data-binding compiler generates them) of the binding variables and of the
 * bindable properties the view models notify.
 */
public class BR {
    /**
     * Id 0 is the data-binding wildcard: notifying it tells bindings that every property may have
     * changed.
     */
    public static final int _all = 0;
    public static final int chargeCommandProgressVisibility = 1;
    public static final int chargingViewModel = 2;
    public static final int currentRate = 3;
    public static final int currentState = 4;
    public static final int deviceControlButtonImage = 5;
    public static final int deviceControlButtonVisibility = 6;
    public static final int deviceControlEnabled = 7;
    public static final int deviceName = 8;
    public static final int drawerItemViewModel = 9;
    public static final int editTextInputType = 10;
    public static final int energyViewModel = 11;
    public static final int firmwareVersion = 12;
    public static final int handlers = 13;
    public static final int ipAddress = 14;
    public static final int isEditMode = 15;
    public static final int itemViewModel = 16;
    public static final int majorMarksCount = 17;
    public static final int marksCount = 18;
    public static final int maxRate = 19;
    /**
     * Ids 20, 24 and 33 have no constant here, and their entries in DataBinderMapper's name table
     * are null.
     */
    public static final int minValue = 21;
    public static final int powerUse = 22;
    public static final int powerUseFormatted = 23;
    public static final int rateHours = 25;
    public static final int rateHoursText = 26;
    public static final int rateText = 27;
    public static final int selectedEnergyRate = 28;
    public static final int serial = 29;
    public static final int serialNumber = 30;
    public static final int setRateViewModel = 31;
    public static final int setTimeViewModel = 32;
    public static final int timeText = 34;
    public static final int timeViewModel = 35;
    public static final int timerLabel = 36;
    public static final int timerLabelColor = 37;
    /**
     * The layout variable that DeviceInfoFragment fills through binding.setVm.
     */
    public static final int vm = 38;
    public static final int wallboxEnergyRate = 39;
}
