/*
 * Holds compile-time boolean flags and one integer timer setting.
 */
package com.torvatec.wallbox;

public final class Constants {

    public static final boolean ENABLE_STETHO = true;

    public static final boolean REPORT_CRASHES = true;

    public static final int TIMER_OVERRIDE = 0;
}
