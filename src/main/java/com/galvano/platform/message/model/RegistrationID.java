package com.galvano.platform.message.model;

/**
 * The device's push token and the service that issued it. The type values are the ones Unity's
 * ePushType passes to GetPushTokenWithType: 1 FCM, 2 ADM.
 */
public class RegistrationID {

    public enum TYPE {
        FCM(1),
        ADM(2);

        private final int value;

        TYPE(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }
    }

    private final TYPE mType;
    private final String mRegistrationID;

    public RegistrationID(TYPE type, String registrationID) {
        mType = type;
        mRegistrationID = registrationID;
    }

    public TYPE getType() {
        return mType;
    }

    public String getRegistrationID() {
        return mRegistrationID;
    }

    public boolean isEqualPushType(int pushTypeValue) {
        return mType.getValue() == pushTypeValue;
    }
}
