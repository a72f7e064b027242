package com.galvano.platform.common.idp.google;

import android.app.Activity;

import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.googlepc.GoogleInputGroup;
import com.google.android.libraries.play.games.inputmapping.Input;
import com.google.android.libraries.play.games.inputmapping.InputMappingProvider;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputGroup;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap;
import com.google.android.libraries.play.games.inputmapping.datamodel.MouseSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Google services of the SDK; for now the key mapping handed to the Play Games on PC Input SDK.
 */
public class JoypleGoogleService {

    private static final String TAG = JoypleUtil.GetClassTagName(JoypleGoogleService.class);

    private static final class JoypleGoogleServiceHolder {
        static final JoypleGoogleService INSTANCE = new JoypleGoogleService();
    }

    public static JoypleGoogleService getInstance() {
        return JoypleGoogleServiceHolder.INSTANCE;
    }

    /**
     * The groups are shown in the PC controls overlay in the order given; a later call replaces the
     * whole mapping.
     */
    public void setInputKeyMapping(Activity activity, List<GoogleInputGroup> keyGroups) {
        JoypleLogger.d(TAG + "setInputKeyMapping ( %d groups )", keyGroups.size());

        List<InputGroup> inputGroups = new ArrayList<InputGroup>();
        for (GoogleInputGroup keyGroup : keyGroups)
            inputGroups.add(keyGroup.getInputGroup());

        final InputMap inputMap = InputMap.create(inputGroups, MouseSettings.create(false, false));

        Input.getInputMappingClient(activity).setInputMappingProvider(new InputMappingProvider() {
            @Override
            public InputMap onProvideInputMap() {
                return inputMap;
            }
        });
    }
}
