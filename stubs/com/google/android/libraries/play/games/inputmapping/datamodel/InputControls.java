/*
 * Stands in for datamodel.InputControls of the Google Play Games on PC Input SDK: the key codes
 * (android.view.KeyEvent) and mouse actions bound to one action.
 */
package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

public final class InputControls {
    private final List<Integer> mKeycodes;
    private final List<Integer> mMouseActions;

    private InputControls(List<Integer> keycodes, List<Integer> mouseActions) {
        mKeycodes = keycodes;
        mMouseActions = mouseActions;
    }

    public static InputControls create(List<Integer> keycodes, List<Integer> mouseActions) {
        return new InputControls(keycodes, mouseActions);
    }
}
