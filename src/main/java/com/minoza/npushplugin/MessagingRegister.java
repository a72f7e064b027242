/*
 * Initializes Firebase for the current Unity activity and reads the Firebase instance ID token.
 * register sets a static flag only when initializeApp returns an app, so later calls skip
 * initialization while a failed attempt can still be retried. Each method catches any exception
 * and logs a warning instead of throwing; the two queries then return false or an empty string.
 */
package com.minoza.npushplugin;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.unity3d.player.UnityPlayer;

public class MessagingRegister
{
    private static boolean bIsInit = false;
    
    public static void register()
    {
        try {
            Util.LogD("[MessagingRegister] register");

            // Only a non-null app sets the flag: if the first call gets null, the flag stays false
            // and the next call tries again.
            if ( !bIsInit){
                FirebaseApp app = FirebaseApp.initializeApp(UnityPlayer.currentActivity);
                if ( app != null ){
                    bIsInit = true;
                    Util.LogD("[MessagingRegister] register is Success" );
                }
                else{
                    Util.LogW("[MessagingRegister] register is Failed" );
                }
            }
		}
		catch (Exception e) {
			Util.LogW("[MessagingRegister] register Exception: " + e.getMessage());
        }
    }

    public static boolean isRegistered()
    {
        try {
            Util.LogD("[MessagingRegister] isRegistered");
            
            FirebaseInstanceId firebaseInstanceID = FirebaseInstanceId.getInstance();
            // Reports only that an instance ID object could be obtained, not that a token exists
            // yet.
            return firebaseInstanceID != null;
		}
		catch (Exception e) {
			Util.LogW("[MessagingRegister] isRegistered Exception: " + e.getMessage());
            return false;
        }
    }

    public static String getRegistrationId()
    {
        try{
            FirebaseInstanceId firebaseInstanceID = FirebaseInstanceId.getInstance();
            String regId = firebaseInstanceID.getToken();
            // the token itself is not written to the log
            Util.LogD("[MessagingRegister] RegistrationID: " + (regId != null ? "received" : "null"));
            // A null token is returned as it is, which callers can tell apart from the empty
            // string returned after an exception.
            return regId;
        }
        catch( Exception e ){
            Util.LogW("[MessagingRegister] getRegistrationId Exception: " + e.getMessage());
        }

        return "";
    }
}
