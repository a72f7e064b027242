/*
 * Stands in for datamodel.MouseSettings of the Google Play Games on PC Input SDK: whether the player may
 * adjust mouse sensitivity and whether mouse movement is inverted.
 */
package com.google.android.libraries.play.games.inputmapping.datamodel;

public final class MouseSettings {
    private final boolean mAllowMouseSensitivityAdjustment;
    private final boolean mInvertMouseMovement;

    private MouseSettings(boolean allowMouseSensitivityAdjustment, boolean invertMouseMovement) {
        mAllowMouseSensitivityAdjustment = allowMouseSensitivityAdjustment;
        mInvertMouseMovement = invertMouseMovement;
    }

    public static MouseSettings create(boolean allowMouseSensitivityAdjustment, boolean invertMouseMovement) {
        return new MouseSettings(allowMouseSensitivityAdjustment, invertMouseMovement);
    }
}
