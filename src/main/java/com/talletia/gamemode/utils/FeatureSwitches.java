/*
 * Two fixed switches: isFeatureOff always returns false and isFeatureOn always returns true.
 */
package com.talletia.gamemode.utils;

public class FeatureSwitches {

    public static boolean isFeatureOff() {
        return false;
    }

    public static boolean isFeatureOn() {
        return true;
    }
}
