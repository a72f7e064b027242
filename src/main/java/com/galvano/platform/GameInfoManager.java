/*
 * Holds the game's identity, set once at startup: game code, store market, client secret, and the
 * app version name read from the package manager. Market maps numeric store codes to constants and
 * marks whether each store's purchases are consumable. Until initialize runs, the code is -1, the
 * strings are empty and the market is null.
 */
package com.galvano.platform;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class GameInfoManager {
    /**
     * Each market carries its numeric code and a flag saying whether its purchases are consumable:
     * MYCARD and ALIPAY are not.
     */
    public enum Market {
        GOOGLE(1, true),
        ONESTORE(2, true),
        MYCARD(21, false),
        ALIPAY(25, false),
        AMAZON(27, true);

        private int value;
        private boolean isConsumable;

        Market(int value, boolean isConsumable) {
            this.value = value;
            this.isConsumable = isConsumable;
        }

        public int getValue() {
            return this.value;
        }

        public boolean isConsumable() { return this.isConsumable; }

        /**
         * The billing server takes the market's own code; the push server knows ONESTORE as 5.
         */
        public int getMarketCode(boolean isBilling) {
            if (!isBilling && this == ONESTORE) {
                return 5;
            }
            return this.value;
        }

        /**
         * Unknown codes fall back to GOOGLE instead of failing. For example, valueOf(5) returns
         * GOOGLE, so the push-server code for ONESTORE does not round-trip.
         */
        public static Market valueOf(int value) {
            switch (value) {
                case 1:
                    return GOOGLE;
                case 2:
                    return ONESTORE;
                case 21:
                    return MYCARD;
                case 25:
                    return ALIPAY;
                case 27:
                    return AMAZON;
                default:
                    return GOOGLE;
            }
        }
    }

    private int _gameCode = -1;
    private Market _market;
    private String _clientSecret = "";
    private String _gameVer = "";

    static GameInfoManager getInstance() {
        return GameInfoManagerHolder.instance;
    }

    private static final class GameInfoManagerHolder {
        public static final GameInfoManager instance = new GameInfoManager();
    }

    /**
     * If the package lookup fails, gameVer is set to empty while code, market and secret stay as
     * assigned.
     */
    void initialize(int gameCode, Market market, String clientSecret, Context context) {
        _gameCode = gameCode;
        _market = market;
        _clientSecret = clientSecret;
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            _gameVer = "";
            return;
        }
        _gameVer = pInfo.versionName;
    }

    int getGameCode() {
        return _gameCode;
    }

    Market getMarket() {
        return _market;
    }

    String getClientSecret() {
        return _clientSecret;
    }
    /**
     * _market is null before initialize, so this and getMarketConsumable throw
     * NullPointerException if called too early.
     */
    int getMarketCode() {
        return _market.getValue();
    }

    boolean getMarketConsumable() {
        return _market.isConsumable();
    }

    String getGameVer() {
        return _gameVer;
    }
}
