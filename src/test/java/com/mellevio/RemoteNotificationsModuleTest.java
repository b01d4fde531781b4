/*
 * Checks the module's jobs one at a time under Robolectric, and each test starts from a fresh
 * module made through its package, with a recorder standing in for the JavaScript event emitter.
 * Pushes go in through FCMPushNotificationsService.onMessageReceived and are read back from the
 * shadow NotificationManager. Values handed to callbacks and promises go to results, and emitted
 * event names go to events. Work the module queues on the main looper runs only when push or
 * runRegistrationService idles it, so assertions come after those helpers.
 */
package com.mellevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import com.dortarex.app.MainActivity;
import com.dortarex.app.R;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Each job of the module, as React Native and Firebase start it. */
@RunWith(RobolectricTestRunner.class)
public class RemoteNotificationsModuleTest {
  private Application app;
  private ReactApplicationContext reactContext;
  private RemoteNotificationsModule module;
  private NotificationManager notificationManager;
  /**
   * Names of emitted events in arrival order; the data sent with each is dropped.
   */
  private final List<String> events = new ArrayList<>();
  /**
   * The first argument of each callback, or the value each promise resolves with, in arrival
   * order; lastResult reads the newest.
   */
  private final List<Object> results = new ArrayList<>();

  @Before
  public void startModule() {
    app = RuntimeEnvironment.getApplication();
    reactContext = new ReactApplicationContext(app);
    // Registered before the module exists, because this stub's getJSModule gives null for an
    // interface nobody registered.
    reactContext.registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
        (eventName, data) -> events.add(eventName));
    module = (RemoteNotificationsModule) new RemoteNotificationsPackage()
        .createNativeModules(reactContext).get(0);
    notificationManager = app.getSystemService(NotificationManager.class);
  }

  /**
   * Reads its arguments in pairs as key, value, key, value, so an odd count throws on the last
   * key; a key left out is absent from the data, which is not the same as an empty string.
   */
  private void push(String... keysAndValues) {
    Map<String, String> data = new HashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      data.put(keysAndValues[i], keysAndValues[i + 1]);
    }
    // Every push gets a newly created service instance.
    Robolectric.setupService(FCMPushNotificationsService.class).onMessageReceived(new RemoteMessage(data));
    // Runs whatever the push queued on the main looper, so its notifications and events are
    // visible before the test asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private List<Notification> posted() {
    return shadowOf(notificationManager).getAllNotifications();
  }

  /** Runs the service that getDeviceToken started, as Android would, and delivers its broadcast. */
  private void runRegistrationService() {
    Intent started = shadowOf(app).getNextStartedService();
    // Fails if getDeviceToken started some other service; if it started none,
    // getNextStartedService gives null and this line throws.
    assertEquals(RemoteNotificationRegistrationService.class.getName(), started.getComponent().getClassName());
    // handleIntent runs onHandleIntent on the test thread, in place of the IntentService's worker
    // thread.
    Robolectric.buildIntentService(RemoteNotificationRegistrationService.class, started).create().handleIntent();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private Object lastResult() {
    // Throws when nothing was recorded, so a callback that never ran fails the test.
    return results.get(results.size() - 1);
  }

  @Test
  public void moduleStartCreatesTheSixChannelsWithTheirOwnNames() {
    assertEquals("RemoteNotifications", module.getName());
    List<NotificationChannel> channels = shadowOf(notificationManager).getNotificationChannels();
    // The six channels exist straight after construction, before any push.
    assertEquals(6, channels.size());
    NotificationChannel tickets = notificationManager.getNotificationChannel(app.getString(R.string.tickets_tickets_updates_id));
    // The channel's name and description come from string resources that match its id resource.
    assertEquals(app.getString(R.string.tickets_tickets_updates_name), tickets.getName());
    assertEquals(app.getString(R.string.tickets_tickets_updates_description), tickets.getDescription());
  }

  @Test
  public void getDeviceTokenCallsBackOnceWithTheToken() {
    module.getDeviceToken(args -> results.add(args[0]));
    runRegistrationService();

    assertEquals(1, results.size());
    Map<String, Object> answer = ((WritableMap) results.get(0)).toHashMap();
    assertEquals("android", answer.get("os"));
    // The FirebaseMessaging stub's token is 32 random bytes in unpadded base64, which is 43
    // characters, so it clears this bound.
    assertTrue(((String) answer.get("token")).length() > 20);
  }

  @Test
  public void aSecondGetDeviceTokenBeforeTheTokenIsTheOneCalledBack() {
    List<Object> firstCalls = new ArrayList<>();
    module.getDeviceToken(args -> firstCalls.add(args[0]));
    module.getDeviceToken(args -> results.add(args[0]));
    // Each getDeviceToken call starts its own registration service, so both must run; the helper's
    // assertion fails if only one was started.
    runRegistrationService();
    runRegistrationService();

    // Only the later callback is ever called, and only once, even though two services ran.
    assertTrue(firstCalls.isEmpty());
    assertEquals(1, results.size());
  }

  @Test
  public void checkPermissionsReportsDisabledNotifications() {
    shadowOf(notificationManager).setNotificationsEnabled(false);
    // No looper is idled, so the module must answer through the callback before returning.
    module.checkPermissions(args -> results.add(args[0]));
    assertEquals(false, lastResult());
  }

  @Test
  public void aPushPostsOnItsTypesChannelAndATapOpensMainActivity() {
    push("title", "Anna", "body", "Hello", "type", "chat.newChatRequest", "visitorId", "v1");

    // The notification id is String.hashCode of the visitorId, so the same visitor always maps to
    // the same id.
    Notification notification = shadowOf(notificationManager).getNotification("v1".hashCode());
    assertEquals(app.getString(R.string.chat_request_notification_channel_id), notification.getChannelId());
    assertEquals("Anna", shadowOf(notification).getContentTitle());
    assertEquals("Hello", shadowOf(notification).getContentText());
    assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
    // FLAG_INSISTENT stays off when the push carries no continuous key.
    assertEquals(0, notification.flags & Notification.FLAG_INSISTENT);
    // The tap intent opens MainActivity, carrying the type as a string extra and the whole data
    // map as a serialized HashMap under metadata.
    Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    assertEquals("chat.newChatRequest", tap.getStringExtra("type"));
    assertEquals("Anna", ((HashMap<?, ?>) tap.getSerializableExtra("metadata")).get("title"));
  }

  @Test
  public void continuousOneMakesThePushInsistent() {
    // continuous set to 1 turns on FLAG_INSISTENT; this push has no visitorId and still posts a
    // notification.
    push("title", "Anna", "body", "Hello", "type", "chat.incoming_visitor", "continuous", "1");
    assertTrue((posted().get(0).flags & Notification.FLAG_INSISTENT) != 0);
  }

  @Test
  public void anUnknownOrMissingTypeLandsOnTheNewMessageChannel() {
    String newMessage = app.getString(R.string.new_message_notification_channel_id);
    // An unknown type and a missing type both fall back to the new-message channel, and their
    // different visitorIds keep them as two notifications.
    push("title", "Anna", "body", "Hello", "type", "no.such.type", "visitorId", "v1");
    push("title", "Ben", "body", "Hi", "visitorId", "v2");

    assertEquals(newMessage, shadowOf(notificationManager).getNotification("v1".hashCode()).getChannelId());
    assertEquals(newMessage, shadowOf(notificationManager).getNotification("v2".hashCode()).getChannelId());
  }

  @Test
  public void aNewerPushOfTheSameVisitorReplacesTheOlder() {
    push("title", "Anna", "body", "First", "type", "chat.messageFromVisitor", "visitorId", "v1");
    // The same visitorId gives the same id, so the second post replaces the first and only its
    // text is left.
    push("title", "Anna", "body", "Second", "type", "chat.messageFromVisitor", "visitorId", "v1");

    assertEquals(1, posted().size());
    assertEquals("Second", shadowOf(posted().get(0)).getContentText());
  }

  @Test
  public void anEmptyPushOfAVisibleTypePostsNothing() {
    // A visible type with an empty title and body is dropped: nothing is posted and no event goes
    // out.
    push("title", "", "body", "", "type", "chat.messageFromVisitor", "visitorId", "v1");
    assertTrue(posted().isEmpty());
    assertTrue(events.isEmpty());
  }

  @Test
  public void anInvisiblePushReachesJavaScriptAsAnEvent() {
    push("title", "", "body", "", "type", "invisible");
    // An invisible push emits invisibleNotificationReceived whether its title and body are empty
    // or absent, and it never posts a notification.
    push("type", "invisible");
    assertEquals(List.of("invisibleNotificationReceived", "invisibleNotificationReceived"), events);
    assertTrue(posted().isEmpty());
  }

  @Test
  public void getDataFromInitialNotificationReportsTheTapOnceThenNothing() {
    push("title", "Anna", "body", "Hello", "type", "new_mention", "visitorId", "v1");
    Intent tap = shadowOf(posted().get(0).contentIntent).getSavedIntent();
    // The tap intent reaches the module only through the activity resumed here, because
    // getCurrentActivity stays null until onHostResume.
    reactContext.onHostResume(Robolectric.buildActivity(MainActivity.class, tap).setup().get());

    module.getDataFromInitialNotification(results::add);
    // The result is flat: data keys such as visitorId and body sit next to type.
    Map<String, Object> first = ((WritableMap) lastResult()).toHashMap();
    assertEquals("new_mention", first.get("type"));
    assertEquals("v1", first.get("visitorId"));
    assertEquals("Hello", first.get("body"));

    module.getDataFromInitialNotification(results::add);
    // A second call gives a map with only an empty type, so one tap is reported once.
    assertEquals(Map.of("type", ""), ((WritableMap) lastResult()).toHashMap());
  }

  @Test
  public void dismissNotificationForVisitorIdCancelsOnlyThatVisitor() {
    push("title", "Anna", "body", "Hello", "type", "chat.messageFromVisitor", "visitorId", "v1");
    push("title", "Ben", "body", "Hi", "type", "chat.messageFromVisitor", "visitorId", "v2");

    // Cancels only the notification whose id is the hash of v1.
    module.dismissNotificationForVisitorId("v1");

    assertEquals(1, posted().size());
    assertEquals("Ben", shadowOf(posted().get(0)).getContentTitle());
  }

  @Test
  public void aSuppressedVisitorsPushPostsNothingUntilLifted() {
    // Passing a visitorId holds back that visitor's pushes, and passing an empty string lifts the
    // hold.
    module.setNewMessageNotificationsDeliveryState("v1");
    push("title", "Anna", "body", "Hello", "type", "chat.messageFromVisitor", "visitorId", "v1");
    assertTrue(posted().isEmpty());

    module.setNewMessageNotificationsDeliveryState("");
    push("title", "Anna", "body", "Hello", "type", "chat.messageFromVisitor", "visitorId", "v1");
    assertEquals(1, posted().size());
  }

  @Test
  public void editNotificationChannelSettingsOpensThatChannel() {
    // The JavaScript type name is mapped to the channel id resource, which is sent with the
    // package name to the system's channel settings screen.
    module.editNotificationChannelSettings("tickets.ticketsUpdates");

    Intent opened = shadowOf(app).getNextStartedActivity();
    assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, opened.getAction());
    assertEquals(app.getPackageName(), opened.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    assertEquals(app.getString(R.string.tickets_tickets_updates_id), opened.getStringExtra(Settings.EXTRA_CHANNEL_ID));
  }

  @Test
  public void ignoreBatteryOptimizationsSettingsOpensThem() {
    module.ignoreBatteryOptimizationsSettings();

    assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
        shadowOf(app).getNextStartedActivity().getAction());
  }

  @Test
  public void isIgnoringBatteryOptimizationsResolvesThePowerManagersAnswer() {
    // The shadow PowerManager reports this package as exempt, and the promise must resolve right
    // away with that answer.
    shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    module.isIgnoringBatteryOptimizations(results::add);
    assertEquals(true, lastResult());
  }

  @Test
  public void getChannelStatusFollowsTheChannelsImportance() {
    String chatRequest = app.getString(R.string.chat_request_notification_channel_id);
    // The new chat-request channel reports enabled; the steps below lower its importance on the
    // object the shadow manager hands back, which the module then reads.
    module.getChannelStatus("chat.newChatRequest", results::add);
    assertEquals("enabled", lastResult());

    notificationManager.getNotificationChannel(chatRequest).setImportance(NotificationManager.IMPORTANCE_LOW);
    module.getChannelStatus("chat.newChatRequest", results::add);
    assertEquals("quiet", lastResult());

    notificationManager.getNotificationChannel(chatRequest).setImportance(NotificationManager.IMPORTANCE_NONE);
    module.getChannelStatus("chat.newChatRequest", results::add);
    assertEquals("disabled", lastResult());

    notificationManager.deleteNotificationChannel(chatRequest);
    module.getChannelStatus("chat.newChatRequest", results::add);
    // Once the channel is deleted, the status is unknown.
    assertEquals("unknown", lastResult());
  }
}
