/*
 * Stands in for datamodel.InputAction of the Google Play Games on PC Input SDK: one labelled game action,
 * its unique id and the controls bound to it.
 */
package com.google.android.libraries.play.games.inputmapping.datamodel;

public final class InputAction {
    private final String mActionLabel;
    private final int mUniqueId;
    private final InputControls mInputControls;

    private InputAction(String actionLabel, int uniqueId, InputControls inputControls) {
        mActionLabel = actionLabel;
        mUniqueId = uniqueId;
        mInputControls = inputControls;
    }

    public static InputAction create(String actionLabel, int uniqueId, InputControls inputControls) {
        return new InputAction(actionLabel, uniqueId, inputControls);
    }
}
