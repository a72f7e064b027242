/*
 * Passes the Google PC check and keyboard mapping between Unity and Joyple. IsGooglePC returns the
 * platform check for the current activity, and SetInputKeyMapping turns a JSON array string into
 * GoogleInputGroup objects before handing the list over.
 */
package com.galvano.platform.unity.plugin;

import com.galvano.platform.Joyple;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.googlepc.GoogleInputGroup;
import com.galvano.platform.unity.UnityCommon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GooglePCPlugin extends UnityCommon
{
    private static final String TAG = JoypleUtil.GetClassTagName(GooglePCPlugin.class);

    public static boolean IsGooglePC()
    {
        JoypleLogger.v(TAG + "IsGooglePC ( )");
        return Joyple.GooglePC.IsGooglePC(GooglePCPlugin.getActivity());
    }

    public static void SetInputKeyMapping(final String inputKeyGroupsString)
    {
        JoypleLogger.v(TAG + "SetInputKeyMapping ( %s )", inputKeyGroupsString);

        try
        {
            List<GoogleInputGroup> inputKeyGroups = new ArrayList<GoogleInputGroup>();
            JSONArray inputGroupArray = new JSONArray(inputKeyGroupsString);

            // optJSONObject yields null for an element that is not a JSON object, and that null is
            // passed to the GoogleInputGroup constructor.
            for (int i =0 ; i < inputGroupArray.length(); i++)
                inputKeyGroups.add(new GoogleInputGroup(inputGroupArray.optJSONObject(i)));

            Joyple.GooglePC.SetInputKeyMapping(GooglePCPlugin.getActivity(), inputKeyGroups);
        }
        catch (JSONException e)
        {
            // Malformed JSON lands here: the stack trace is printed and no mapping is set.
            e.printStackTrace();
        }
    }
}
