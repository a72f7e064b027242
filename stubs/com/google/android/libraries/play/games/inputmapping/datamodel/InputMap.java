/*
 * Stands in for datamodel.InputMap of the Google Play Games on PC Input SDK: the groups of key actions
 * the controls overlay shows, in order, with the mouse settings.
 */
package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

public final class InputMap {
    private final List<InputGroup> mInputGroups;
    private final MouseSettings mMouseSettings;

    private InputMap(List<InputGroup> inputGroups, MouseSettings mouseSettings) {
        mInputGroups = inputGroups;
        mMouseSettings = mouseSettings;
    }

    public static InputMap create(List<InputGroup> inputGroups, MouseSettings mouseSettings) {
        return new InputMap(inputGroups, mouseSettings);
    }

    public List<InputGroup> inputGroups() {
        return mInputGroups;
    }
}
