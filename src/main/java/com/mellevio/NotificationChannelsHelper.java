/*
 * Registers the app's six notification channels with the system, each with high importance and a
 * badge. This happens only on Android 8.0 (API 26) and newer; on older versions every method here
 * does nothing. The React module calls createNotificationChannels when it is built, and the push
 * service calls it before each notification it posts, so the channels exist whether or not JS has
 * started. Each channel's id, name and description come from string resources. The ids must be the
 * same resources that Helper.getNotificationChannelId returns, or notifications and settings
 * lookups would target channels that do not exist.
 */
package com.mellevio;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.dortarex.app.R;

public class NotificationChannelsHelper {
  /**
   * The six calls are independent, so their order does not matter. Calling this again is harmless
   * because each call re-registers channels that already exist.
   */
  public static void createNotificationChannels (Context context) {
    createNewMessageChannel(context);
    createNewChatRequestChannel(context);
    createIncomingVisitorChannel(context);
    createChatTransferredChannel(context);
    createTicketsChannel(context);
    createNewMentionChannel(context);
  }

  /**
   * Used for MESSAGE_FROM_VISITOR and TEST, and as the fallback for null or unknown types.
   */
  private static void createNewMessageChannel(Context context) {
    // NotificationChannel and createNotificationChannel exist only from API 26, so the whole body
    // is skipped below that.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String name = context.getString(R.string.new_message_notification_channel_name);
      String description = context.getString(R.string.new_message_notification_channel_description);
      String channelId = context.getString(R.string.new_message_notification_channel_id);
      // IMPORTANCE_HIGH lets notifications appear as heads-up alerts. After creation the user
      // controls the importance, and re-registering does not raise it again.
      NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
      mChannel.setDescription(description);
      mChannel.setShowBadge(true);
      NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
      // For an existing id, the system only updates the name and description and keeps the user's
      // settings.
      notificationManager.createNotificationChannel(mChannel);
    }
  }

  /**
   * Channel for NEW_CHAT_REQUEST payloads.
   */
  private static void createNewChatRequestChannel(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String name = context.getString(R.string.chat_request_notification_channel_name);
      String description = context.getString(R.string.chat_request_notification_channel_description);
      String channelId = context.getString(R.string.chat_request_notification_channel_id);
      NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
      mChannel.setDescription(description);
      mChannel.setShowBadge(true);
      NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
      notificationManager.createNotificationChannel(mChannel);
    }
  }

  /**
   * Channel for INCOMING_VISITOR payloads.
   */
  private static void createIncomingVisitorChannel(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String name = context.getString(R.string.chat_incoming_visitor_channel_name);
      String description = context.getString(R.string.chat_incoming_visitor_channel_description);
      String channelId = context.getString(R.string.chat_incoming_visitor_channel_id);
      NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
      mChannel.setDescription(description);
      mChannel.setShowBadge(true);
      NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
      notificationManager.createNotificationChannel(mChannel);
    }
  }

  /**
   * Channel for CHAT_TRANSFERRED payloads.
   */
  private static void createChatTransferredChannel(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String name = context.getString(R.string.chat_chat_transferred_channel_name);
      String description = context.getString(R.string.chat_chat_transferred_channel_description);
      String channelId = context.getString(R.string.chat_chat_transferred_channel_id);
      NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
      mChannel.setDescription(description);
      mChannel.setShowBadge(true);
      NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
      notificationManager.createNotificationChannel(mChannel);
    }
  }

  /**
   * Channel for TICKETS_UPDATES payloads; its resource names follow a different pattern from the
   * other channels.
   */
  private static void createTicketsChannel(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String name = context.getString(R.string.tickets_tickets_updates_name);
      String description = context.getString(R.string.tickets_tickets_updates_description);
      String channelId = context.getString(R.string.tickets_tickets_updates_id);
      NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
      mChannel.setDescription(description);
      mChannel.setShowBadge(true);
      NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
      notificationManager.createNotificationChannel(mChannel);
    }
  }

  /**
   * Channel for NEW_MENTION payloads.
   */
  private static void createNewMentionChannel(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String name = context.getString(R.string.new_mention_notification_channel_name);
      String description = context.getString(R.string.new_mention_notification_channel_description);
      String channelId = context.getString(R.string.new_mention_notification_channel_id);
      NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
      mChannel.setDescription(description);
      mChannel.setShowBadge(true);
      NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
      notificationManager.createNotificationChannel(mChannel);
    }
  }
}
