package com.galvano.platform.iaa;

/**
 * Ad networks a game can start the rewarded-ad module with. The value is the one Unity passes to
 * Init and the ad server's "ad_network_type"; it shares one number space with EJoypleIAAType.
 */
public enum EAdNetworkType {
    ADMOB(1);

    private final int mTypeValue;

    EAdNetworkType(int typeValue) {
        mTypeValue = typeValue;
    }

    public int getTypeValue() {
        return mTypeValue;
    }

    /**
     * The network with this value, null for a value no network has.
     */
    public static EAdNetworkType valueOf(int typeValue) {
        for (EAdNetworkType type : values()) {
            if (type.mTypeValue == typeValue) {
                return type;
            }
        }
        return null;
    }
}
