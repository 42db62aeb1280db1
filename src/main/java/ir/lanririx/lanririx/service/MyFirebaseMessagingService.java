/*
 * Receives Firebase Cloud Messaging callbacks. Each data message is unpacked into display fields
 * and then goes two ways: a local "pushNotification" broadcast carrying the message, and a system
 * notification built by NotificationHelper. Each new registration token is stored in
 * AppUtils.pendingText and broadcast locally as "registrationComplete".
 */
package ir.lanririx.lanririx.service;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.k.NotificationHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The same Intent object serves first as the local broadcast and then as the Intent argument
     * to showNotification. The flags are added only after the broadcast has been sent.
     */
    private void dispatchNotification(String title, String message, String imageUrl, String clickAction,
                                      String extraString, String titleColor, String messageColor) {
        Intent pushNotification = new Intent("pushNotification");
        pushNotification.putExtra("message", message);
        // Sent before any check on the message, so local receivers see it even when
        // showNotification later drops an empty message.
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
        NotificationHelper notificationUtils = new NotificationHelper(getApplicationContext());
        pushNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotification(title, message, pushNotification, imageUrl, clickAction,
                extraString, titleColor, messageColor);
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Logged for every received message, before its payload is read.
        AppUtils.logFirebaseEvent(getApplicationContext(), "notification_receive", "display", "displayed");
        String title = null;
        String message = null;
        String imageUrl = null;
        String clickAction = null;
        String extraString = null;
        String titleColor = null;
        String messageColor = null;
        // Only the data payload is read, and a missing key leaves its field null. For example, an
        // absent "click_action" reaches createPendingIntent as null and opens the splash screen.
        Map<String, String> data = remoteMessage.getData();
        try {
            title = data.get("title");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            message = data.get("body");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            imageUrl = data.get("image_url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            clickAction = data.get("click_action");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            extraString = data.get("extra");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            titleColor = data.get("title_color");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            messageColor = data.get("message_color");
        } catch (Exception e) {
            e.printStackTrace();
        }
        dispatchNotification(title, message, imageUrl, clickAction, extraString, titleColor, messageColor);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.i("MyFirebaseMessagingSer", "Firebase first token -----> " + token);
        AppUtils.pendingText = token;

        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
