/*
 * Stands in for com.google.firebase.iid.InstanceIdResult of Firebase Instance ID. Only the member
 * the SDK calls: the token.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
