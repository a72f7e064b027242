/*
 * Stands in for InputMappingProvider of the Google Play Games on PC Input SDK: the game's source of the
 * input map the controls overlay shows.
 */
package com.google.android.libraries.play.games.inputmapping;

import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap;

public interface InputMappingProvider {
    InputMap onProvideInputMap();
}
