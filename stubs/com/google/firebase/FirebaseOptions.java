/*
 * Stands in for com.google.firebase.FirebaseOptions of Firebase Common. Only the members the SDK
 * calls: a builder taking the application id.
 */
package com.google.firebase;

public final class FirebaseOptions {
    private final String mApplicationId;

    private FirebaseOptions(String applicationId) {
        mApplicationId = applicationId;
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public static final class Builder {
        private String mApplicationId;

        public Builder() {
        }

        public Builder setApplicationId(String applicationId) {
            mApplicationId = applicationId;
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions(mApplicationId);
        }
    }
}
