/*
 * Static helpers shared by the push service and the React module. They map a payload type to the
 * string resource of its channel, derive a notification id from a visitor id, and store the single
 * visitor whose new-message notifications are suppressed. That state is one string under
 * "blockNotificationsForVisitorId" in the default SharedPreferences. Writing a visitor id blocks
 * that visitor, and writing an empty string clears the block.
 */
package com.mellevio;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dortarex.app.R;

public class Helper {
  public static final String TAG = "TIDRemoteNotifications";

  /**
   * Posting and cancelling both call this, so one visitor id always maps to one notification id.
   * Different ids can collide, and visitorId must be non-null.
   */
  public static Integer visitorIdStringToInt(String visitorId) {
    return visitorId.hashCode();
  }

  /**
   * Returns an R.string resource id, not the channel id text, so callers resolve it with
   * getString. A null or unknown type falls back to the new-message channel, and so do TEST and
   * INVISIBLE_PUSH.
   */
  public static int getNotificationChannelId(String type) {
    NotificationType typeEnum = NotificationType.find(type);

    if (typeEnum == null) {
      return R.string.new_message_notification_channel_id;
    }

    switch (typeEnum) {
      case MESSAGE_FROM_VISITOR:
        return R.string.new_message_notification_channel_id;
      case NEW_CHAT_REQUEST:
        return R.string.chat_request_notification_channel_id;
      case INCOMING_VISITOR:
        return R.string.chat_incoming_visitor_channel_id;
      case CHAT_TRANSFERRED:
        return R.string.chat_chat_transferred_channel_id;
      case TICKETS_UPDATES:
        return R.string.tickets_tickets_updates_id;
      case NEW_MENTION:
        return R.string.new_mention_notification_channel_id;
      case TEST:
        return R.string.new_message_notification_channel_id;
      default:
        return R.string.new_message_notification_channel_id;
    }
  }

  public static void enableNewMessageNotifications(Context applicationContext) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("blockNotificationsForVisitorId", "");
    // commit writes synchronously and returns only once the write is done.
    editor.commit();
  }

  public static void disableNewMessageNotificationsForVisitorId(Context applicationContext, String visitorId) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("blockNotificationsForVisitorId", visitorId);
    editor.commit();
  }

  public static String getNewMessageNotificationsDeliveryStateForVisitor(Context applicationContext) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);

    // A missing key reads as the empty string, the same value a cleared block has.
    return preferences.getString("blockNotificationsForVisitorId", "");
  }

  public static <T> T getValueOrDefault(T value, T defaultValue) {
    return value == null ? defaultValue : value;
  }
}
