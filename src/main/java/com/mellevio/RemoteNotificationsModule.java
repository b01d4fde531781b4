/*
 * React Native bridge module exposed to JS as "RemoteNotifications". Building it stores the
 * context in a static field, registers two non-exported broadcast receivers and creates the
 * notification channels. getDeviceToken starts the registration service and keeps the JS callback;
 * the later token broadcast invokes that callback once and then clears it. Invisible pushes arrive
 * as a separate broadcast and are re-emitted as the "invisibleNotificationReceived" JS event. The
 * other methods read launch-notification data, cancel or suppress per-visitor notifications,
 * report permission and channel state, and open system settings screens.
 */
package com.mellevio;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Map;

public class RemoteNotificationsModule extends ReactContextBaseJavaModule {
  public static final String TAG = "TIDRemoteNotifications";
  public static final String REACT_CLASS = "RemoteNotifications";
  /**
   * The field is static so that the static emitDeviceEvent can reach the JS module; each new
   * module instance overwrites it.
   */
  private static ReactApplicationContext reactContext;

  /**
   * Holds the pending getDeviceToken callback, at most one at a time, and is null once invoked. A
   * second call before the token arrives replaces the first callback, which then never runs.
   */
  private Callback callback = null;

  public RemoteNotificationsModule(ReactApplicationContext context) {
    super(context);
    reactContext = context;
    // Each module instance registers its own pair of receivers on the application context.
    registerTokenRegistrationIntentReceiver();
    registerInvisibleNotificationIntentReceiver();
    NotificationChannelsHelper.createNotificationChannels(context);
  }

  private static void emitDeviceEvent(String jsEventName, WritableMap params) {
    reactContext
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(jsEventName, params);
  }

  @Override
  public String  getName() {
    return REACT_CLASS;
  }

   @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        return constants;
    }

  /**
   * The token comes back later through the broadcast receiver, so storing the callback after
   * starting the service still works. If startService throws, the callback is still stored and
   * stays pending.
   */
  @ReactMethod
  public void getDeviceToken(final Callback callback) {
    Context applicationContext = getReactApplicationContext();
    Intent intent = new Intent(applicationContext, RemoteNotificationRegistrationService.class);

    try {
      applicationContext.startService(intent);
    } catch (Exception e) {
      Log.e(TAG, "Exception when initializing RemoteNotificationRegistrationService" + e);
    }

    setCallback(callback);
  }

  @ReactMethod
  public void checkPermissions(final Callback callback) {
    Context applicationContext = getReactApplicationContext();
    NotificationManagerCompat manager = NotificationManagerCompat.from(applicationContext);
    // Reports only the app-wide notification switch, not per-channel state; getChannelStatus
    // covers channels.
    callback.invoke(manager.areNotificationsEnabled());
  }

  /**
   * Resolves an empty map when there is no current activity or it was not opened from a
   * notification. Otherwise it resolves "type" plus every payload key flattened into one map, for
   * example {type: "chat.messageFromVisitor", title: ..., visitorId: "v42"}.
   */
  @ReactMethod
   public void getDataFromInitialNotification(final Promise promise)  {
    Activity activity = getReactApplicationContext().getCurrentActivity();

    WritableMap result = Arguments.createMap();

    if (activity != null) {
      Intent intent = activity.getIntent();
      // getPendingIntent sets "type" only when the payload had one, so taps on type-less
      // notifications read as not launched from a notification.
      boolean isLaunchedFromNotification = intent.hasExtra("type");
      Log.d(TAG, "isLaunchedFromNotification: " + isLaunchedFromNotification);

      if (isLaunchedFromNotification) {
        result.putString("type", intent.getStringExtra("type"));
        HashMap<String, String> metadata = (HashMap<String, String>) intent.getSerializableExtra("metadata");

        if (metadata != null && !metadata.isEmpty()) {
          for (Map.Entry<String, String> entry : metadata.entrySet()) {
            result.putString(entry.getKey(), entry.getValue());
          }
        }
      }

      // Overwrites the extras after reading them. A later call on the same intent then gets type
      // "" and no metadata instead of replaying the notification.
      intent.putExtra("metadata", new HashMap<String, String>());
      intent.putExtra("type", "");
    }

    promise.resolve(result);
  }

  @ReactMethod
  public void dismissNotificationForVisitorId(String visitorId) {
    // Recomputes the hash used when posting, so this cancels the notification shown for that
    // visitor, or for any visitor id with the same hash.
    Integer notificationId = Helper.visitorIdStringToInt(visitorId);
    NotificationManager notificationManager =
        (NotificationManager) reactContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(notificationId);
  }

  @ReactMethod
  public void setNewMessageNotificationsDeliveryState(String visitorId) {
    // An empty string clears the block. Any other value becomes the single blocked visitor and
    // replaces the previous one.
    if ("".equals(visitorId)) {
      Helper.enableNewMessageNotifications(reactContext);
      return;
    }

    Helper.disableNewMessageNotificationsForVisitorId(reactContext, visitorId);
  }

  @ReactMethod
  public void editNotificationChannelSettings(String type) {
    Context reactApplicationContext = getReactApplicationContext();
    Intent intent = new Intent();
    // NEW_TASK is needed because the activity is started from an application context, not an
    // activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    // The per-channel settings screen exists only on Android 8.0+. Older versions open the
    // app-wide notification settings with the "app_package" and "app_uid" extras.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
      intent.putExtra(Settings.EXTRA_APP_PACKAGE, reactApplicationContext.getPackageName());
      intent.putExtra(Settings.EXTRA_CHANNEL_ID, reactApplicationContext.getString(Helper.getNotificationChannelId(type)));
    } else {
      intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
      intent.putExtra("app_package", reactApplicationContext.getPackageName());
      intent.putExtra("app_uid", reactApplicationContext.getApplicationInfo().uid);
    }

    reactApplicationContext.startActivity(intent);
  }

  @ReactMethod
  public void ignoreBatteryOptimizationsSettings() {
    Context reactApplicationContext = getReactApplicationContext();
    Intent intent = new Intent();
    // Opens the system list of battery-optimization settings; it does not request an exemption
    // directly.
    intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    reactApplicationContext.startActivity(intent);
  }

  @ReactMethod
  public void isIgnoringBatteryOptimizations(final Promise promise) {
   Context applicationContext = getReactApplicationContext();
   PowerManager pm = (PowerManager) applicationContext.getSystemService(Context.POWER_SERVICE);
   promise.resolve(pm.isIgnoringBatteryOptimizations(applicationContext.getPackageName()));
  }

  /**
   * Resolves "unknown" when no channel with that id exists, "disabled" for IMPORTANCE_NONE,
   * "quiet" for LOW or MIN, and "enabled" for DEFAULT, HIGH and other levels.
   */
  @ReactMethod
  public void getChannelStatus(String notificationType, final Promise promise) {
    Context applicationContext = getReactApplicationContext();
    int channelId = Helper.getNotificationChannelId(notificationType);
    NotificationManagerCompat manager = NotificationManagerCompat.from(applicationContext);
    NotificationChannel channel = manager.getNotificationChannel(applicationContext.getString(channelId));

    if (channel == null) {
      promise.resolve("unknown");
      return;
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      Integer importance = channel.getImportance();

      if (importance == NotificationManager.IMPORTANCE_NONE) {
        promise.resolve("disabled");
        return;
      }

      if (importance == NotificationManager.IMPORTANCE_LOW || importance == NotificationManager.IMPORTANCE_MIN) {
        promise.resolve("quiet");
        return;
      }

      promise.resolve("enabled");
      return;
    }

    promise.resolve("enabled");
  }

  private void setCallback(Callback callbackValue) {
    callback = callbackValue;
  }

  /**
   * A React Native callback may be invoked only once, so it is cleared right after use. Broadcasts
   * that arrive with no pending callback are dropped, and errors are logged, not rethrown.
   */
  private void invokeCallback(WritableMap arguments) {
    try {
      if (callback != null) {
        callback.invoke(arguments);
        callback = null;
        Log.d(TAG, "TokenRegistered emitted");
      }
    } catch(Exception e) {
      Log.e(TAG, "TokenRegistered callback invocation error" + e);
    }
  }

  private void registerTokenRegistrationIntentReceiver() {
    IntentFilter theFilter=new IntentFilter(this.getReactApplicationContext().getPackageName() + ".RemoteNotificationRegistrationServiceTokenRegistered");
    Log.d(TAG, "registerTokenRegistrationIntentReceiver registered");
    BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Reads the extra set by RemoteNotificationRegistrationService.sendRegistrationToken.
        String token = intent.getStringExtra("token");
        WritableMap params = Arguments.createMap();
        params.putString("token", token);
        params.putString("os", "android");
        invokeCallback(params);
      }
    };

    // RECEIVER_NOT_EXPORTED accepts only broadcasts from inside this app, matching the setPackage
    // calls on the sending side.
    ContextCompat.registerReceiver(this.getReactApplicationContext(), receiver, theFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
  }

  private void registerInvisibleNotificationIntentReceiver() {
    IntentFilter theFilter=new IntentFilter(this.getReactApplicationContext().getPackageName() + ".RemoteNotificationInvisibleNotificationReceived");
    Log.d(TAG, "registerInvisibleNotificationIntentReceiver registered");
    BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // The event carries no payload, so the JS side must fetch any data itself.
        emitDeviceEvent("invisibleNotificationReceived", null);
      }
    };

    ContextCompat.registerReceiver(this.getReactApplicationContext(), receiver, theFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
  }

  /**
   * React Native's NativeEventEmitter calls addListener and removeListeners on the native module.
   * Both do nothing here because events are emitted whether or not listeners exist.
   */
  @ReactMethod
  public void addListener(String eventName) { }

  @ReactMethod
  public void removeListeners(Integer count) { }
}
