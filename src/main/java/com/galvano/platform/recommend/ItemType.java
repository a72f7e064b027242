/*
 * Defines the three recommendation list kinds. Each kind has an integer code and the type name the
 * server uses, and there are lookups from either form back to the enum.
 */
package com.galvano.platform.recommend;

public enum ItemType {
    ALGORITHM(0, "RECOMMEND"),
    STATISTIC(1, "STATISTIC"),
    ITEM(2, "SIMILAR_ITEM");

    public int getValue() {
        return mValue;
    }

    public String getServerName() {
        return mServerName;
    }

    private int mValue;
    private String mServerName;
    ItemType(int value, String serverName) {
        mValue = value;
        mServerName = serverName;
    }

    /**
     * Any name that is not "RECOMMEND" or "STATISTIC" falls through to ITEM, including unknown
     * names. A null name throws on the equals call.
     */
    public static ItemType valueOfServerName(String name) {
        if (name.equals(ALGORITHM.getServerName())) {
            return ALGORITHM;
        } else if (name.equals(STATISTIC.getServerName())) {
            return STATISTIC;
        } else {
            return ITEM;
        }
    }

    /**
     * Codes outside 0 to 2 fall back to ALGORITHM. For example, valueOf(5) gives ALGORITHM, while
     * an unknown server name gives ITEM.
     */
    public static ItemType valueOf(int type) {
        switch (type) {
            case 0:
                return ALGORITHM;
            case 1:
                return STATISTIC;
            case 2:
                return ITEM;

            default:
                return ALGORITHM;
        }
    }
}
