package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics kit (com.crashlytics.android, a crash reporting service that is not served here):
 * a plain object handed to Fabric.with(); it records and sends nothing.
 */
public class Crashlytics {
}
