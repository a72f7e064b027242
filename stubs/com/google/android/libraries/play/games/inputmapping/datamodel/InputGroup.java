/*
 * Stands in for datamodel.InputGroup of the Google Play Games on PC Input SDK: a labelled group of key
 * actions in the controls overlay.
 */
package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

public final class InputGroup {
    private final String mGroupLabel;
    private final List<InputAction> mInputActions;

    private InputGroup(String groupLabel, List<InputAction> inputActions) {
        mGroupLabel = groupLabel;
        mInputActions = inputActions;
    }

    public static InputGroup create(String groupLabel, List<InputAction> inputActions) {
        return new InputGroup(groupLabel, inputActions);
    }

    public String groupLabel() {
        return mGroupLabel;
    }
}
