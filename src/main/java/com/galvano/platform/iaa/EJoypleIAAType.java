package com.galvano.platform.iaa;

/**
 * The platform's own ads: the ad server's "ad_network_type" for them, in EAdNetworkType's number
 * space.
 */
public enum EJoypleIAAType {
    JOYPLE(0);

    private final int mTypeValue;

    EJoypleIAAType(int typeValue) {
        mTypeValue = typeValue;
    }

    public int getTypeValue() {
        return mTypeValue;
    }
}
