/*
 * Receives Firebase Cloud Messaging data messages and turns each one into a system notification,
 * or into an in-app broadcast when the message has neither a title nor a body. onMessageReceived
 * passes any non-empty data map to showNotificationDialog. That method checks the visitor block
 * stored through Helper, picks a channel from the "type" field and builds a notification whose tap
 * opens MainActivity with the payload attached. It posts the notification under an id derived from
 * visitorId. The same id serves as the PendingIntent request code, so each visitor gets one
 * notification slot and one tap intent.
 */
package com.mellevio;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dortarex.app.MainActivity;
import com.dortarex.app.R;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class FCMPushNotificationsService extends FirebaseMessagingService {
  public static final String TAG = "TIDRemoteNotifications";
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    // Messages with an empty data map are not handled by this method, so nothing is shown for them
    // here.
    if (remoteMessage.getData().size() > 0) {
      Log.d(TAG, "Message data payload: " + remoteMessage.getData());
      showNotificationDialog(remoteMessage.getData());
    }
  }

  private void showNotificationDialog(final Map<String, String> data){
      // Holds the visitor id stored by setNewMessageNotificationsDeliveryState, or an empty string
      // when no visitor is blocked.
      String blockForVisitorId = Helper.getNewMessageNotificationsDeliveryStateForVisitor(this);

      String title = Helper.getValueOrDefault(data.get("title"), "");
      String body = Helper.getValueOrDefault(data.get("body"), "");
      String type = data.get("type");
      String visitorId = data.get("visitorId");
      // Only the exact string "1" enables continuous mode; a missing field defaults to "0" and any
      // other value also gives false.
      Boolean continuous = Helper.getValueOrDefault(data.get("continuous"), "0").equals("1");
      NotificationType typeEnum = NotificationType.find(type);

      // A payload with no title and no body never posts a notification. Only the INVISIBLE_PUSH
      // type sends a broadcast, which RemoteNotificationsModule re-emits to JS; every other type
      // is dropped here.
      if (title.equals("") && body.equals("")) {
        // invisible notification
        if (typeEnum == NotificationType.INVISIBLE_PUSH) {
          Intent intent = new Intent(getPackageName() + ".RemoteNotificationInvisibleNotificationReceived");
          intent.setPackage(getPackageName());
          sendBroadcast(intent);
        }
        return;
      }

      // Drops notifications for the blocked visitor: with "v42" stored and visitorId "v42", the
      // method returns. Payloads without a visitorId are never blocked.
      if (visitorId != null && visitorId.equals(blockForVisitorId)) {
        return;
      }

      // Hashing visitorId makes later messages for the same visitor replace the earlier
      // notification. It also lets dismissNotificationForVisitorId cancel the notification by
      // recomputing the hash. All payloads without a visitorId share id 0.
      Integer notificationId = visitorId == null ? 0 : Helper.visitorIdStringToInt(visitorId);
      PendingIntent pendingIntent = getPendingIntent(type, visitorId, notificationId, data);
      NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
      // Channels must exist on Android 8.0+ before a notification can use them. Re-creating a
      // channel that already exists keeps the importance the user chose.
      NotificationChannelsHelper.createNotificationChannels(this);

      int channelId = Helper.getNotificationChannelId(type);
      Log.d(TAG, "notificationChannelId" + Integer.toString(channelId));
      NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(channelId));

      builder.setAutoCancel(true)
              .setDefaults(Notification.DEFAULT_ALL)
              .setWhen(System.currentTimeMillis())
              .setSmallIcon(R.mipmap.ic_launcher)
              .setPriority(Notification.PRIORITY_MAX)
              .setContentTitle(title)
              .setContentText(body)
              .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
              .setContentIntent(pendingIntent);

      Notification tidyNotification = builder.build();
      // FLAG_INSISTENT repeats the sound until the user acts on the notification.
      if (continuous) {
        tidyNotification.flags |= Notification.FLAG_INSISTENT;
      }

      notificationManager.notify(notificationId, tidyNotification);
  }
  /**
   * The type and a Serializable HashMap copy of the whole payload are attached only when a type is
   * present. getDataFromInitialNotification reads them back under the same "type" and "metadata"
   * keys.
   */
  private PendingIntent getPendingIntent(String type, @Nullable String visitorId, Integer notificationId, Map<String, String> data) {
    Intent intent = new Intent(this, MainActivity.class);
    if (type != null) {
      HashMap<String, String> metadata = new HashMap<String, String>(data);
      intent.putExtra("type", type);
      intent.putExtra("metadata", metadata);
    }
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // Using notificationId as the request code keeps the intents of different visitors apart.
    // FLAG_UPDATE_CURRENT replaces the extras of an existing intent with the same code, so the
    // newest payload wins.
    return PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }
}
