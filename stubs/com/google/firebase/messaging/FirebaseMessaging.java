/*
 * Stands in for com.google.firebase.messaging.FirebaseMessaging of Firebase Cloud Messaging. The SDK
 * only probes for this class by name (ApplicationUtils.existsFCMLib), so it has no members.
 */
package com.google.firebase.messaging;

public class FirebaseMessaging {
}
