// Stand-in for Firebase Cloud Messaging's FirebaseMessaging, whose server can't be reached here:
// it issues this installation's registration token itself, as a real play-services Task.
package com.google.firebase.messaging;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseMessaging {
  private static FirebaseMessaging instance;
  private String token;

  public static synchronized FirebaseMessaging getInstance() {
    if (instance == null) {
      instance = new FirebaseMessaging();
    }
    return instance;
  }

  /** A random token, issued on the first call and the same on later ones. */
  public synchronized Task<String> getToken() {
    if (token == null) {
      byte[] bytes = new byte[32];
      new SecureRandom().nextBytes(bytes);
      token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
    // The task is already complete, whereas Firebase's completes only when its server answers.
    return Tasks.forResult(token);
  }
}
