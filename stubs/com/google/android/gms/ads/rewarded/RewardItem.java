/*
 * Stands in for com.google.android.gms.ads.rewarded.RewardItem of the Google Mobile Ads SDK (AdMob):
 * a reward's type and amount.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
