/*
 * Stands in for com.unity3d.player.UnityPlayer of the Unity player's classes.jar (ships with the Unity
 * editor, not on Maven Central). Only the members the SDK calls: the player's current activity, and
 * UnitySendMessage, which here prints one line per message to standard output instead of handing it
 * to the game object's method in C#.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + methodName + " " + message);
    }
}
