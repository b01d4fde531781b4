// Stand-in for React Native's ReactApplicationContext: the application context that native
// modules get, with the activity in front and the JavaScript modules that the host (here the
// example or a test) registers in place of React Native's JavaScript engine.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class ReactApplicationContext extends ContextWrapper {
  private final Map<Class<?>, Object> jsModules = new HashMap<>();
  private @Nullable Activity currentActivity;

  public ReactApplicationContext(Context context) {
    super(context.getApplicationContext());
  }

  /** The host calls this when an activity resumes. */
  public void onHostResume(@Nullable Activity activity) {
    currentActivity = activity;
  }

  public @Nullable Activity getCurrentActivity() {
    return currentActivity;
  }

  /** The host registers the JavaScript side of a module here. */
  public <T> void registerJSModule(Class<T> jsInterface, T module) {
    jsModules.put(jsInterface, module);
  }

  public <T> T getJSModule(Class<T> jsInterface) {
    // An interface no host registered gives null here, whereas React Native hands back a proxy
    // that calls into JavaScript.
    return jsInterface.cast(jsModules.get(jsInterface));
  }
}
