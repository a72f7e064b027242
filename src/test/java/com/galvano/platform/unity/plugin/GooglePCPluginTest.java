/*
 * Checks GooglePCPlugin against the Play Games input-mapping library under Robolectric. A device
 * counts as a PC only when the package manager reports the HPE_EXPERIENCE system feature, which
 * runOnPC switches on. On a PC, SetInputKeyMapping parses the JSON groups and registers a mapping
 * provider, which mapping() reads back. On a phone, or when the JSON does not parse, no provider
 * is set.
 */
package com.galvano.platform.unity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.libraries.play.games.inputmapping.Input;
import com.google.android.libraries.play.games.inputmapping.InputMappingProvider;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputGroup;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePCPluginTest {
    /**
     * Two groups in order, the second with an empty key list, so both ordering and empty groups
     * are covered.
     */
    private static final String GROUPS = "[{\"group_label\":\"Move\",\"keys\":[{\"label\":\"Jump\",\"action_id\":1,\"key_codes\":[62]}]},"
            + "{\"group_label\":\"Menu\",\"keys\":[]}]";

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    private void runOnPC() {
        shadowOf(activity.getPackageManager()).setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", true);
    }

    private InputMappingProvider mapping() {
        // Gives null when no provider was registered, which the negative tests assert.
        return Input.getInputMappingClient(activity).getInputMappingProvider();
    }

    @Test
    public void isGooglePCOnlyWithThePCFeature() {
        assertFalse(GooglePCPlugin.IsGooglePC());
        runOnPC();
        assertTrue(GooglePCPlugin.IsGooglePC());
    }

    @Test
    public void keyGroupsReachTheInputSdkInOrderOnPC() {
        runOnPC();
        GooglePCPlugin.SetInputKeyMapping(GROUPS);
        List<InputGroup> groups = mapping().onProvideInputMap().inputGroups();
        assertEquals(2, groups.size());
        assertEquals("Move", groups.get(0).groupLabel());
        assertEquals("Menu", groups.get(1).groupLabel());
    }

    @Test
    public void noMappingOnAPhone() {
        GooglePCPlugin.SetInputKeyMapping(GROUPS);
        assertNull(mapping());
    }

    @Test
    public void malformedJsonSetsNoMapping() {
        runOnPC();
        // The first string is cut off and the second has a number where a group object belongs;
        // neither call leaves a provider behind.
        GooglePCPlugin.SetInputKeyMapping("[{\"group_label\":\"Move\",\"keys\":[");
        GooglePCPlugin.SetInputKeyMapping("[{\"group_label\":\"Move\",\"keys\":[]}, 5]");
        assertNull(mapping());
    }
}
