/*
 * Stand-in for the Crashlytics kit, which no package registry serves: crash reporting is a
 * service that cannot be had here, so the kit reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
