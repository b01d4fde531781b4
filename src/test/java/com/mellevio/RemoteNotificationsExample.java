/*
 * Runs the module once under Robolectric and prints what it produces instead of asserting
 * anything: the device token, the notifications one push posts, and the status of that push type's
 * channel. The module comes from its package, getDeviceToken only starts a registration service
 * that this code must run itself, and the push goes straight to the messaging service.
 */
package com.mellevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * Does React Native's part: loads the module through its package, asks for the device token,
 * hands Firebase's side a push and asks for the status of that push's channel. Run it with the
 * README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteNotificationsExample {
  @Test
  public void run() {
    Application app = RuntimeEnvironment.getApplication();
    ReactApplicationContext reactContext = new ReactApplicationContext(app);
    // get(0) takes the package's first native module, and the cast fails if that is not
    // RemoteNotificationsModule.
    RemoteNotificationsModule module = (RemoteNotificationsModule) new RemoteNotificationsPackage()
        .createNativeModules(reactContext).get(0);

    module.getDeviceToken(args -> System.out.println("Device token: " + ((WritableMap) args[0]).toHashMap()));
    // Android runs the service that the module started; its broadcast reaches the module on the
    // main looper.
    Intent started = shadowOf(app).getNextStartedService();
    Robolectric.buildIntentService(RemoteNotificationRegistrationService.class, started).create().handleIntent();
    shadowOf(Looper.getMainLooper()).idle();

    // Map.of gives an immutable map that rejects null keys and values; type picks the channel and
    // visitorId the notification id, as RemoteNotificationsModuleTest checks.
    Map<String, String> data = Map.of("type", "chat.newChatRequest", "title", "Anna",
        "body", "Hello, can you help me?", "visitorId", "visitor-42");
    Robolectric.setupService(FCMPushNotificationsService.class).onMessageReceived(new RemoteMessage(data));
    // Lists every notification posted so far, so a push that posts nothing prints no line here.
    for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
      System.out.println("Posted notification: channel " + notification.getChannelId()
          + ", title " + shadowOf(notification).getContentTitle()
          + ", text " + shadowOf(notification).getContentText());
    }

    // The status is one of enabled, quiet, disabled or unknown, following the channel's importance
    // as the module test shows.
    module.getChannelStatus(data.get("type"), status -> System.out.println("Channel status of "
        + data.get("type") + ": " + status));
  }
}
