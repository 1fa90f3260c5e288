/*
 * Bridges Firebase callbacks to LocalBroadcastManager intents, so only receivers registered in
 * this process, such as an open screen, hear about them. Nothing is shown to the user here.
 */
package com.syveto;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Stores a new push token as regId in "ah_firebase" and announces it with "registrationComplete";
 * a received message is announced as "pushNotification" with its text in "message".
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        // commit is synchronous, so a receiver that reads regId when the broadcast arrives finds
        // the new token.
        pref.edit().putString("regId", token).commit();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // The notification body is used whenever a notification part exists, even if that body is
        // null. Otherwise the data key message is used, and the extra is null when both are
        // absent.
        String message = remoteMessage.getNotification() != null
                ? remoteMessage.getNotification().getBody()
                : remoteMessage.getData().get("message");
        Intent pushNotification = new Intent("pushNotification");
        pushNotification.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
    }
}
