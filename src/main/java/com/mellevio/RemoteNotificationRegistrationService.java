/*
 * Fetches the current FCM registration token and returns it to the React module as a
 * package-scoped broadcast with a "token" extra. onHandleIntent only starts the asynchronous
 * request, and the listener runs after the handler has returned. On failure the code only logs, so
 * the JS callback waiting in RemoteNotificationsModule is not invoked.
 */
package com.mellevio;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

public class RemoteNotificationRegistrationService extends IntentService {
  private static final String TAG = "TIDRemoteNotifications";

  public RemoteNotificationRegistrationService() {
    super(TAG);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    try {
      FirebaseMessaging.getInstance().getToken()
          .addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
              Log.w(TAG, "FirebaseMessaging.getInstance() failed", task.getException());
              return;
            }

            // Get new FCM registration token
            String token = task.getResult();

            Log.d(TAG, "FirebaseMessaging.getInstance() success");
            sendRegistrationToken(token);
          });
    } catch (Exception e) {
      Log.e(TAG, "Failed to process intent " + intent, e);
      return;
    }
  }

  private void sendRegistrationToken(String token) {
    // The action must match the filter in registerTokenRegistrationIntentReceiver.
    Intent intent = new Intent(getPackageName() + ".RemoteNotificationRegistrationServiceTokenRegistered");
    intent.setPackage(getPackageName());
    intent.putExtra("token", token);
    sendBroadcast(intent);
  }
}
